/*
 * Drives BseMandateFormActivity through MandateFixture for both BSE mandate kinds, checking the
 * mandate record the backend stores and the dialog shown after submission. The electronic
 * mandate's dialog opens WebActivity on the backend domain's authorisation page, after which the
 * mandate reads ACTIVE. The physical mandate's dialog writes one form file to a folder under the
 * public Downloads directory.
 */
package lorvabex.client.fragments.mandate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.iw.manishaggarwal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.Profiles;
import lorvabex.StandIn;
import lorvabex.activity.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class BseMandateFormActivityTest {

    @Test
    public void aNachMandateIsCreatedAndActivateOpensTheStandInsAuthorisationPage() throws Exception {
        MandateFixture bse = new MandateFixture("BSE");
        BseMandateFormActivity a = bse.form(BseMandateFormActivity.class);
        // submit's false flag gives mode "N" with the 10000 limit; the bank account comes from the
        // fixture.
        Profiles.Mandate m = bse.submit(a, false, "10000");
        assertEquals("N", m.mode);
        assertEquals(10000, m.amount, 0.001);
        assertEquals("123456789012", m.bank.optString("accountNo"));

        // The dialog is awaited until it carries tvDownload, the button both mandate kinds show
        // after submission.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Please Activate", ((TextView) d.findViewById(R.id.textView30)).getText().toString());
        assertEquals(a.getString(R.string.Activate), ((TextView) d.findViewById(R.id.tvDownload)).getText().toString());
        d.findViewById(R.id.tvDownload).performClick();

        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Mandate Activation", web.getStringExtra("title"));
        // The activation URL joins the backend's domain and the mandate's code, and the status
        // reads ACTIVE once the page has been opened.
        assertEquals("https://" + StandIn.backend().domain() + "/mandate-auth?code=" + m.code, web.getStringExtra("url"));
        assertEquals("ACTIVE", m.status);
    }

    @Test
    public void aPhysicalMandateFormDownloadsToSign() throws Exception {
        // Storage permissions are granted up front so the download can write under the public
        // Downloads directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MandateFixture bse = new MandateFixture("BSE");
        BseMandateFormActivity a = bse.form(BseMandateFormActivity.class);
        Profiles.Mandate m = bse.submit(a, true, "10000");
        // The true flag submits a physical mandate, which is stored with mode "X".
        assertEquals("X", m.mode);

        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Mint_Lorvabex");
        // Waits for exactly one non-empty file, then reads it as ISO-8859-1, which maps each byte
        // to one char, to find the mandate's code.
        StandIn.await(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);
        assertTrue(new String(java.nio.file.Files.readAllBytes(folder.listFiles()[0].toPath()), "ISO-8859-1").contains("Mandate " + m.code));
    }
}
