/*
 * Drives the mandate list screen through whole user flows. Each test first creates a mandate by
 * filling the exchange's form through MandateFixture. It then opens MandateListActivity with the
 * same extras the profile list passes and checks the first row's status text and which actions it
 * offers. The NSE test follows a physical mandate through PDF download, opening the saved file and
 * starting the upload screen. The BSE test follows Activate to the authorisation web page and the
 * status change that causes. The last test approves a mandate in the backend and reads the status
 * again.
 */
package lorvabex.client.fragments.mandate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Profiles;
import lorvabex.StandIn;
import lorvabex.activity.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class MandateListActivityTest {

    /**
     * Starts the list with the fixture's investor row under "result", then polls until the adapter
     * holds at least one item, because the list fills after a backend call.
     */
    private static MandateListActivity list(MandateFixture f) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MandateListActivity.class)
                .putExtra("result", f.row().toString()).putExtra("fromNavigationPoint", "profile");
        MandateListActivity a = Robolectric.buildActivity(MandateListActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycleView);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        // RecyclerView creates child views only after measure and layout. The fixed 1080 by 1920
        // size lets it bind the first row, so row() can read getChildAt(0).
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return a;
    }

    /**
     * Returns the first laid-out child, which is the single mandate in each test. It is null
     * unless list() has laid the RecyclerView out.
     */
    private static View row(MandateListActivity a) {
        return ((RecyclerView) a.findViewById(R.id.recycleView)).getChildAt(0);
    }

    @Test
    public void anNsePhysicalMandateIsListedItsFormDownloadsAndOpensAndUploadGoesToTheUploadScreen() throws Exception {
        MandateFixture nse = new MandateFixture("NSE");
        Profiles.Mandate m = nse.submit(nse.form(NseMandateFormActivity.class), true, "25000");
        // Download writes into the public Downloads folder, so both storage permissions are
        // granted before the row is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On a device Downloads lies inside the external storage the file provider shares; make Robolectric's agree.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        MandateListActivity a = list(nse);
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        View row = row(a);
        assertEquals("Pending", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(nse.investor.number, ((TextView) row.findViewById(R.id.tvMandateCode)).getText().toString());
        assertEquals("A/c No.123456789012", ((TextView) row.findViewById(R.id.tvAccount)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.llDownload).getVisibility());

        row.findViewById(R.id.llDownload).performClick();
        // The download finishes asynchronously, so the wait lasts until the latest dialog is the
        // one holding textView36, not just any dialog.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textView36) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Mandate form downloaded successfully", ((TextView) d.findViewById(R.id.textView30)).getText().toString());
        // Exactly one saved file is expected in the download subfolder. It is read as ISO-8859-1
        // so every byte maps to one char and binary PDF content cannot fail decoding.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Mint_Lorvabex").listFiles();
        assertEquals(1, saved.length);
        String pdf = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("Mandate " + m.code));
        // textView36 opens the saved file, which must be an ACTION_VIEW intent with the PDF MIME
        // type.
        d.findViewById(R.id.textView36).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());

        // Upload hands the row on as JSON in "result", with the mandate code under uniqueRefNo and
        // the investor's appid as a separate extra. NseBseUploadMandateActivityTest builds the
        // same extras in open().
        row.findViewById(R.id.llUpload).performClick();
        Intent upload = shadowOf(a).getNextStartedActivity();
        assertEquals(NseBseUploadMandateActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(m.code, new JSONObject(upload.getStringExtra("result")).optString("uniqueRefNo"));
        assertEquals(nse.investor.appid, upload.getStringExtra("appid"));
    }

    @Test
    public void aBseNachMandateIsListedAndActivateOpensTheAuthorisationPage() throws Exception {
        MandateFixture bse = new MandateFixture("BSE");
        // Passing false skips the physical radio button, so the BSE row offers Activate and hides
        // Upload.
        Profiles.Mandate m = bse.submit(bse.form(BseMandateFormActivity.class), false, "10000");
        MandateListActivity a = list(bse);
        View row = row(a);
        assertEquals("Pending", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.llActivate).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.llUpload).getVisibility());
        row.findViewById(R.id.llActivate).performClick();
        // peekNextStartedActivity only looks at the started intent, so the next line can still
        // take it with getNextStartedActivity.
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://" + StandIn.backend().domain() + "/mandate-auth?code=" + m.code, web.getStringExtra("url"));
        // The mandate is ACTIVE in the backend once the page has been opened. A freshly opened
        // list then shows "Approved" and hides Activate.
        assertEquals("ACTIVE", m.status);
        View approved = row(list(bse));
        assertEquals("Approved", ((TextView) approved.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.GONE, approved.findViewById(R.id.llActivate).getVisibility());
    }

    @Test
    public void anNseMandateTheBankAcceptedShowsAccepted() throws Exception {
        MandateFixture nse = new MandateFixture("NSE");
        // approve changes the mandate in the backend before the list opens. For NSE that status
        // reads "Accepted", not the "Approved" of the BSE test.
        Profiles.of(StandIn.backend()).approve(nse.submit(nse.form(NseMandateFormActivity.class), true, "25000"));
        assertEquals("Accepted", ((TextView) row(list(nse)).findViewById(R.id.tvStatus)).getText().toString());
    }
}
