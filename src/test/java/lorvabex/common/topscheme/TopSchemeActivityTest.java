/*
 * Tests of the top-scheme list. The first page holds 20 rows, scrolling to the end loads the rest,
 * and choosing another return period re-sorts the list. The filter sheet narrows by category and
 * fund, and each choice shows a chip that can clear it. The sheet can be opened before its lists
 * load and survives a recreate. Typed search and a row's fact sheet are also checked. Expected
 * rows come from TopSchemes.ranking(period, query, category, fund) and are compared by group name.
 * The static helpers layout, texts, groups and field are also used by the other tests in this
 * package.
 */
package lorvabex.common.topscheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.chip.Chip;
import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.TopSchemes;
import lorvabex.StandIn;
import lorvabex.common.factsheet.FactSheetActivity;
import lorvabex.common.factsheet.FactSheetActivityTest;

@RunWith(RobolectricTestRunner.class)
public class TopSchemeActivityTest {

    /**
     * Width is fixed at 480. The height decides how many rows get bound: only bound rows have view
     * holders.
     */
    static void layout(RecyclerView rv, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
    }

    /** The text of view {@code id} in every row of the list. */
    public static List<String> texts(RecyclerView rv, int id) {
        // A 20000-pixel height binds every row at once, because findViewHolderForAdapterPosition
        // returns null for rows outside the layout.
        layout(rv, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    public static List<String> groups(List<JSONObject> rows) {
        List<String> out = new ArrayList<>();
        // optString yields an empty string for a row without a group name, so the list keeps one
        // entry per row.
        for (JSONObject r : rows) out.add(r.optString("schemeGroupName"));
        return out;
    }

    private static TopSchemeActivity open() {
        TopSchemeActivity a = Robolectric.buildActivity(TopSchemeActivity.class).setup().get();
        // The loading shimmer is gone once the first ranking request has been answered and shown.
        StandIn.await(() -> a.findViewById(R.id.shimmer_view_container_top_scheme).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void rankingPagesByTwentyAndSortsByThePeriodChosen() {
        // Rows shown to a logged-out session.
        StandIn.session(RuntimeEnvironment.getApplication());   // logged out: the open list
        TopSchemes top = TopSchemes.of(StandIn.backend());
        TopSchemeActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rv_top_scheme);
        List<JSONObject> byYear = top.ranking("1Year", "", "", "");
        // The ranking must be longer than one page of 20, or no second page would load.
        assertTrue(byYear.size() > 20);
        assertEquals(groups(byYear.subList(0, 20)), texts(rv, R.id.tv_top_scheme_name));
        // The return cell shows two decimals and a percent sign, so for example 12.3456 is shown
        // as "12.35 %".
        assertEquals(String.format("%.2f %%", byYear.get(0).optDouble("1Year")),
                texts(rv, R.id.tv_top_scheme_return).get(0));

        layout(rv, 300);                                        // scrolled to the end: page 2 comes
        // Scrolling far past the end on a short 300-pixel list reaches the last row and loads the
        // next page, and the test waits until every ranked scheme is listed.
        rv.scrollBy(0, 100000);
        StandIn.await(() -> rv.getAdapter().getItemCount() == byYear.size());
        assertEquals(groups(byYear), texts(rv, R.id.tv_top_scheme_name));

        RecyclerView periods = a.findViewById(R.id.rv_return_filter);
        layout(periods, 100);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < periods.getAdapter().getItemCount(); i++) {
            // The period chips sit in a horizontal list, so each pass lays it out 4000 pixels wide
            // to bind item i before reading its label.
            periods.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            periods.layout(0, 0, 4000, 100);
            labels.add(((TextView) periods.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_return_fs)).getText().toString());
        }
        // The index of "3Y" among the labels picks the chip, and the list should reload with the
        // first 20 rows of the 3Year ranking.
        periods.findViewHolderForAdapterPosition(labels.indexOf("3Y")).itemView.findViewById(R.id.ll_return_container).performClick();
        List<JSONObject> by3Years = top.ranking("3Year", "", "", "");
        StandIn.await(() -> rv.getAdapter().getItemCount() == 20
                && texts(rv, R.id.tv_top_scheme_name).equals(groups(by3Years.subList(0, 20))));
    }

    @Test
    public void filterSheetNarrowsByCategoryAndFundAndAChipClearsOne() throws Exception {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        TopSchemes top = TopSchemes.of(StandIn.backend());
        TopSchemeActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rv_top_scheme);
        // The sheet's drop-downs fill from these two private responses, so the test waits until
        // the category response has "result" and the fund response has "data".
        StandIn.await(() -> ((JSONObject) field(a, "mCategoryList")).has("result") && ((JSONObject) field(a, "mFundListObj")).has("data"));

        // Picking "Top companies" is expected to give the same rows as the ranking with category
        // "37".
        pick(a, R.id.tv_top_category, "Top companies");
        StandIn.await(() -> texts(rv, R.id.tv_top_scheme_name).equals(groups(top.ranking("1Year", "", "37", ""))));
        assertEquals("Top companies", ((Chip) a.findViewById(R.id.category_chip)).getText().toString());

        pick(a, R.id.tv_top_fund, "Godavari Mutual Fund");
        // Adding the fund "2" on top of the category narrows the list to a single row.
        StandIn.await(() -> texts(rv, R.id.tv_top_scheme_name).equals(groups(top.ranking("1Year", "", "37", "2"))));
        assertEquals(1, rv.getAdapter().getItemCount());

        ((Chip) a.findViewById(R.id.category_chip)).performCloseIconClick();
        StandIn.await(() -> texts(rv, R.id.tv_top_scheme_name).equals(groups(top.ranking("1Year", "", "", "2"))));
        assertEquals(View.GONE, a.findViewById(R.id.category_chip).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fund_chip).getVisibility());
    }

    @Test
    public void theFilterSheetOpensBeforeItsListsAreInAndOutlivesARotation() {
        StandIn.session(RuntimeEnvironment.getApplication());
        // Only create() is run, so the filter icon is tapped before the screen starts and before
        // the fund and category requests are answered.
        ActivityController<TopSchemeActivity> screen = Robolectric.buildActivity(TopSchemeActivity.class).create();
        screen.get().findViewById(R.id.filter_top_scheme).performClick();   // at once, before the fund and category requests are answered
        screen.start().resume().visible();
        assertTrue(sheet(screen.get()).isAdded());

        // After recreate the sheet is looked up again in the new activity's fragment manager, and
        // its apply button must be shown.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet(screen.get()).requireView().findViewById(R.id.tv_apply_filter).isShown());
    }

    private static Fragment sheet(TopSchemeActivity a) {
        // Returns the first TopSchemeFilter fragment. A missing sheet fails the test with an
        // AssertionError.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof TopSchemeFilter) return f;
        throw new AssertionError("no filter sheet");
    }

    @Test
    public void typedNameSearchesTheRanking() {
        StandIn.session(RuntimeEnvironment.getApplication());
        TopSchemeActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rv_top_scheme);
        a.findViewById(R.id.iv_top_scheme_search).performClick();
        ((androidx.appcompat.widget.SearchView) a.findViewById(R.id.sv_top_scheme)).setQuery("midcap", false);
        // "midcap" is expected to match exactly 3 ranked schemes, and the list must show those
        // same group names in the same order.
        List<String> hits = groups(TopSchemes.of(StandIn.backend()).ranking("1Year", "midcap", "", ""));
        assertEquals(3, hits.size());
        StandIn.await(() -> texts(rv, R.id.tv_top_scheme_name).equals(hits));
    }

    @Test
    public void aSchemeOfTheMoreSchemesOpensItsFactSheet() {
        StandIn.session(RuntimeEnvironment.getApplication());
        JSONObject midcap = TopSchemes.of(StandIn.backend()).ranking("1Year", "Nilgiri Midcap", "", "").get(0);   // of top_schemes.json
        TopSchemeActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rv_top_scheme);
        // The row is found by group name among the first page's rows.
        int row = texts(rv, R.id.tv_top_scheme_name).indexOf(midcap.optString("schemeGroupName"));
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_top_scheme_name).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FactSheetActivity.class.getName(), next.getComponent().getClassName());

        FactSheetActivity sheet = Robolectric.buildActivity(FactSheetActivity.class, next).setup().get();
        LineChart chart = sheet.findViewById(R.id.lc_scheme_comparison);
        // The sheet is ready once the 1-year return has text and the comparison chart has data.
        StandIn.await(() -> FactSheetActivityTest.text(sheet, R.id.tv_1_year_value).length() > 0 && chart.getData() != null);
        assertEquals(midcap.optString("schemeName"), FactSheetActivityTest.text(sheet, R.id.tv_factsheet_scheme_name));
        assertEquals(midcap.optString("1Year"), FactSheetActivityTest.text(sheet, R.id.tv_1_year_value));
        assertEquals("High return", FactSheetActivityTest.text(sheet, R.id.tv_cat_value));
        // The chart's first data set must hold more than 100 points.
        assertTrue(chart.getData().getDataSetByIndex(0).getEntryCount() > 100);
    }

    /** Opens the filter sheet, picks {@code name} in the drop-down {@code id} and applies. */
    private static void pick(TopSchemeActivity a, int id, String name) {
        a.findViewById(R.id.filter_top_scheme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View v = sheet(a).requireView();
        AutoCompleteTextView drop = v.findViewById(id);
        ListAdapter items = drop.getAdapter();
        // The new ListView serves only as the AdapterView argument for onItemClick. The listener
        // is called directly for each item equal to name, with its index as both position and id,
        // the way a tap on the list would.
        ListView list = new ListView(a);
        list.setAdapter(items);
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equals(items.getItem(i))) drop.getOnItemClickListener().onItemClick(list, null, i, i);
        }
        // Apply, then idle so the callbacks that the filter request posts to the main looper run
        // before the caller checks the list.
        v.findViewById(R.id.tv_apply_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses, and any
            // reflection failure is rethrown as IllegalStateException.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);   // a screen's state no view shows
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
