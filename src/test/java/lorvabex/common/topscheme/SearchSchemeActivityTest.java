/*
 * Tests of SearchSchemeActivity. A query set in the toolbar's SearchView lists matching schemes,
 * and the expected hits come from the backend ranking for the same text. Tapping a result opens
 * FactSheetActivity with its id and name. A query with no match empties the list. "Invest" while
 * logged out shows a login dialog whose button starts DomainActivity. Row reading and layout reuse
 * TopSchemeActivityTest's helpers.
 */
package lorvabex.common.topscheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.TopSchemes;
import lorvabex.StandIn;
import lorvabex.activity.DomainActivity;
import lorvabex.common.factsheet.FactSheetActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchSchemeActivityTest {

    private static SearchSchemeActivity search(String query) {
        SearchSchemeActivity a = Robolectric.buildActivity(SearchSchemeActivity.class).setup().get();
        // Idling the main looper lets the toolbar menu be inflated before its search item is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        return a;
    }

    @Test
    public void aResultOpensItsFactSheet() {
        StandIn.session(RuntimeEnvironment.getApplication());
        // The expected hits are the 1Year ranking filtered by the same query with no category or
        // fund, and the list is awaited until it has exactly that many rows.
        List<JSONObject> hits = TopSchemes.of(StandIn.backend()).ranking("1Year", "tax", "", "");
        SearchSchemeActivity a = search("tax");
        RecyclerView rv = a.findViewById(R.id.rv_scheme);
        StandIn.await(() -> rv.getAdapter().getItemCount() == hits.size());
        List<String> names = TopSchemeActivityTest.texts(rv, R.id.tv_search_scheme_name);
        assertEquals(hits.get(0).optString("schemeName"), names.get(0));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_search_scheme_name).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FactSheetActivity.class.getName(), next.getComponent().getClassName());
        // The id goes in "schemeId" while the name goes in "SchemeName", with a capital S.
        assertEquals(hits.get(0).optString("schemeId"), next.getStringExtra("schemeId"));
        assertEquals(hits.get(0).optString("schemeName"), next.getStringExtra("SchemeName"));
    }

    @Test
    public void aSearchThatFindsNothingEmptiesTheList() {
        StandIn.session(RuntimeEnvironment.getApplication());
        SearchSchemeActivity a = search("tax");
        RecyclerView rv = a.findViewById(R.id.rv_scheme);
        // The test waits for the first results so the empty count checked later cannot be the
        // list's initial empty state.
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("taxzz", false);
        View shimmer = a.findViewById(R.id.shimmer_view_container_top_scheme);
        // The shimmer going away marks the end of the second search, after which no row may
        // remain.
        StandIn.await(() -> shimmer.getVisibility() == View.GONE);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void investingLoggedOutAsksToLogIn() {
        // A session with no sign-in, so the invest tap finds the user logged out.
        StandIn.session(RuntimeEnvironment.getApplication());
        SearchSchemeActivity a = search("gold");
        RecyclerView rv = a.findViewById(R.id.rv_scheme);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 0);
        // A 2000-pixel height binds the first row so its invest view can be found.
        TopSchemeActivityTest.layout(rv, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_search_scheme_invest).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.login_dailog_msg), ((TextView) dialog.findViewById(R.id.textView30)).getText().toString());
        assertEquals(a.getString(R.string.alert), ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // textView36 is the dialog's action that leads to DomainActivity.
        dialog.findViewById(R.id.textView36).performClick();
        assertEquals(DomainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
