/*
 * Tests the scheme fact sheet screen against the backend's fact-sheet data. open() passes the
 * three extras the top-scheme list sets and waits until both the return values and the chart have
 * arrived. The first test reads returns, chart ranges, calendar returns and holdings, then
 * downloads and shares the PDF through FileProvider. The second checks the login prompt a
 * logged-out user gets on Invest. The third checks that a client without the invest feature sees
 * no invest footer and that an unknown scheme leaves the name blank.
 */
package lorvabex.common.factsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import backend.FactSheets;
import lorvabex.StandIn;
import lorvabex.activity.AppApplication;
import lorvabex.activity.DomainActivity;

@RunWith(RobolectricTestRunner.class)
public class FactSheetActivityTest {

    /** The fact sheet as the top-scheme list opens it: schemeId, SchemeName and the row as dataNfoScheme. */
    static FactSheetActivity open(String schemeId, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FactSheetActivity.class);
        i.putExtra("schemeId", schemeId);
        i.putExtra("SchemeName", name);
        // dataNfoScheme carries the row as a JSON string holding only schemeId and schemeName.
        i.putExtra("dataNfoScheme", "{\"schemeId\":\"" + schemeId + "\",\"schemeName\":\"" + name + "\"}");
        FactSheetActivity a = Robolectric.buildActivity(FactSheetActivity.class, i).setup().get();
        LineChart chart = a.findViewById(R.id.lc_scheme_comparison);
        // Both the 1-year text and the chart data are awaited, as either may arrive last.
        StandIn.await(() -> text(a, R.id.tv_1_year_value).length() > 0 && chart.getData() != null);
        return a;
    }

    /**
     * Reads a view's text by id. The cast fails if the id names a view that is not a TextView.
     */
    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** FileProvider keeps its roots per authority for the JVM: drop them, they name this test's storage. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map of path roots per authority. It is read by
        // reflection and cleared under its own lock, so the next test resolves roots from its own
        // storage directory. A null map means no provider has been used yet.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        Object roots = cache.get(null);
        if (roots != null) synchronized (roots) { ((java.util.Map<?, ?>) roots).clear(); }
    }

    @Test
    public void aLoggedOutUserReadsAFactSheetAndSharesItsPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only a session is set up, with no signIn, so the screen runs for a logged-out user.
        StandIn.session(app);
        FactSheetActivity a = open("1001", "Aravali Bluechip Fund - Growth");

        assertEquals("Aravali Bluechip Fund - Growth", text(a, R.id.tv_factsheet_scheme_name));
        // The price shows the rupee sign and the NAV to four decimals.
        assertEquals("₹ 84.2315", text(a, R.id.textView32));
        assertEquals("28.41", text(a, R.id.tv_1_year_value));          // data.json's 1Year, from the NAV history
        assertEquals("15.12", text(a, R.id.tv_3_year_value));
        assertEquals("0.74", text(a, R.id.tv_1_day_value));            // NAV against previous NAV
        assertEquals("Top companies", text(a, R.id.tv_cat_value));

        // the chart: the NAVs of the last 60 months up to the NAV date (the last business day before today), the last one the current NAV
        LineChart chart = a.findViewById(R.id.lc_scheme_comparison);
        // The chart has one data set, and its entry count must equal the static
        // AppApplication.sheetDataList the screen fills. That list is also what the NAV dates are
        // read from.
        assertEquals(1, chart.getData().getDataSets().size());
        int n = chart.getData().getDataSetByIndex(0).getEntryCount();
        assertEquals(AppApplication.sheetDataList.size(), n);
        assertTrue(n > 100);
        Entry last = chart.getData().getDataSetByIndex(0).getEntryForIndex(n - 1);
        assertEquals(84.2315f, last.getY(), 0.0001f);
        // Steps back from yesterday over weekend days, where getDayOfWeek values 6 and 7 are
        // Saturday and Sunday. Run on a Monday, it goes from Sunday to Saturday and stops at
        // Friday.
        LocalDate navDate = LocalDate.now().minusDays(1);
        while (navDate.getDayOfWeek().getValue() > 5) navDate = navDate.minusDays(1);
        assertEquals(navDate + "T00:00:00.000Z", AppApplication.sheetDataList.get(n - 1).optString("navDate"));
        // 1Y: only the last year's NAVs, about 250 business days, up to the same last NAV
        a.findViewById(R.id.tv_1_yr).performClick();
        // Clicking 1Y replaces both the chart data and sheetDataList. 251 to 262 entries fits one
        // year of weekdays. The first navDate, compared as an ISO string, must be no earlier than
        // one year ago.
        int year = chart.getData().getDataSetByIndex(0).getEntryCount();
        assertTrue(year > 250 && year <= 262);
        assertTrue(AppApplication.sheetDataList.get(0).optString("navDate").compareTo(LocalDate.now().minusYears(1).toString()) >= 0);
        assertEquals(navDate + "T00:00:00.000Z", AppApplication.sheetDataList.get(year - 1).optString("navDate"));

        // calendar returns and top holdings: six shown, all eight on "View more"
        RecyclerView calendar = a.findViewById(R.id.rv_calendar_returns);
        // Ten calendar-year rows are expected. Holdings start at six of eight, and "View more"
        // shows all eight and relabels itself "View less".
        assertEquals(10, calendar.getAdapter().getItemCount());
        RecyclerView holdings = a.findViewById(R.id.rv_top_holding);
        assertEquals(6, holdings.getAdapter().getItemCount());
        a.findViewById(R.id.tv_view_more).performClick();
        assertEquals(8, holdings.getAdapter().getItemCount());
        assertEquals("View less", text(a, R.id.tv_view_more));

        // the PDF: storage permission granted, the stand-in's PDF of the scheme saved and shared
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the shared storage (the FileProvider's external-path) is where Downloads is
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        a.findViewById(R.id.iv_factsheet_download).performClick();
        // The PDF is fetched asynchronously, and the alert appears once it is saved. By then the
        // backend has recorded the scheme id in pdfs.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(FactSheets.of(StandIn.backend()).pdfs.contains("1001"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aravali Bluechip Fund - Growth", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
        // textView31 shares the file: a chooser wrapping an ACTION_SEND whose stream is a content
        // URI, and whose last segment is the name of the saved file.
        d.findViewById(R.id.textView31).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Mint_Factsheets/" + uri.getLastPathSegment());
        // Reading as ISO-8859-1 maps each byte to one char, so the header and the title text can
        // be searched without decoding errors.
        String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("Fact sheet: Aravali Bluechip Fund - Growth"));
    }

    @Test
    public void investAsksALoggedOutUserToLogIn() {
        StandIn.session(RuntimeEnvironment.getApplication());
        FactSheetActivity a = open("2001", "Godavari Midcap Opportunities Fund - Growth");

        // Invest without a signed-in user shows the Alert dialog. Its textView36 button then leads
        // to DomainActivity.
        a.findViewById(R.id.btn_invest_now).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Please login to continue", ((TextView) d.findViewById(R.id.textView30)).getText().toString());
        d.findViewById(R.id.textView36).performClick();
        assertEquals(DomainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClientWithoutTheInvestFeatureSeesNoInvestFooterAndAnUnknownSchemeIsRefused() throws Exception {
        // the feature flags of the session's exchange decide the invest footer (checkForInvestment)
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        // The allowed features are set after StandIn.launch, so the screen sees only this list,
        // holding the single flag feature1021.
        lorvabex.utils.AppSession s = lorvabex.utils.AppSession.getInstance(RuntimeEnvironment.getApplication());
        StandIn.launch("1");
        s.setAllowedFeatures(new JSONObject().put("data", new org.json.JSONArray().put(new JSONObject().put("feature1021", true))).toString());
        // There is no dataNfoScheme extra and the id is unknown to the backend. The shimmer still
        // hides when loading ends, and the scheme name stays empty.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FactSheetActivity.class);
        i.putExtra("schemeId", "9999");
        i.putExtra("SchemeName", "No such scheme");
        FactSheetActivity a = Robolectric.buildActivity(FactSheetActivity.class, i).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.ll_footer_invest).getVisibility());
        StandIn.await(() -> a.findViewById(R.id.shimmer_view_container_fact_sheet).getVisibility() == View.GONE);
        assertEquals("", text(a, R.id.tv_factsheet_scheme_name));
    }
}
