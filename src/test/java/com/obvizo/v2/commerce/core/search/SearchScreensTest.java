/*
 * Exercises the search screens end to end with StandInServer answering: the navbar field, the
 * prompt and no-results texts, result paging, a search widget cell that starts the search
 * activity, an internal search link, and a recent-search cell. Result titles are read straight
 * from the list adapter. Each check polls with await until the expected titles appear, because the
 * requests answer asynchronously. Screens are launched with "sectionId" set to SEARCH_SECTION; the
 * same id is the first path segment of the search link.
 */
package com.obvizo.v2.commerce.core.search;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.search.adapters.CommerceSearchResultRecyclerAdapter;
import com.obvizo.v2.commerce.core.search.fragments.CommerceSearchResultFragment;
import com.obvizo.v2.commerce.core.widgets.search.GBWidgetCommerceSearchClassicCell;
import com.obvizo.v2.commerce.module.implementations.GBCommerceWidgetsModule;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.stubs.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop's search against the backend stand-in: the search screen with its navbar field, the
 * search widget that opens it with a keyword, pages of results, and the recent searches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    private static final String SEARCH_SECTION = "7";

    @Before
    public void startBackend() throws Exception {
        StandInServer.ensureStarted();
    }

    /**
     * Idles the main looper after setup so work the activity posted while starting has run before
     * the caller inspects its views.
     */
    private static CommerceSearchActivity openSearch(Intent intent) {
        CommerceSearchActivity activity = Robolectric.buildActivity(CommerceSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Expects the results fragment in the commerce linear_layout container; any other fragment
     * there makes the cast fail.
     */
    private static CommerceSearchResultFragment results(FragmentActivity activity) {
        return (CommerceSearchResultFragment) activity.getSupportFragmentManager().findFragmentById(com.obvizo.v2.commerce.R.id.linear_layout);
    }

    /**
     * Reads titles from the adapter's items, not from bound views, so results count before the
     * RecyclerView lays them out. An adapter of another type fails the cast.
     */
    private static List<String> titles(FragmentActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list_recyclerview);
        List<String> titles = new ArrayList<>();
        for (GBVariant variant : ((CommerceSearchResultRecyclerAdapter) list.getAdapter()).getListResultItems()) {
            titles.add(variant.product.title);
        }
        return titles;
    }

    /** Types into the navbar field and presses Enter. */
    private static void searchFromNavbar(FragmentActivity activity, String text) {
        EditText field = activity.findViewById(R.id.et_search_navbar);
        field.setText(text);
        // Sends a full Enter press, down then up, as a hardware keyboard would.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Done once the swipe layout exists and has stopped refreshing, taken as the sign that the
     * last request has answered.
     */
    private static void awaitAnswer(FragmentActivity activity) throws InterruptedException {
        await(() -> activity.findViewById(R.id.swipe_layout) != null
                && !((com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout)).isRefreshing());
    }

    @Test
    public void navbarSearchFindsByATitleWordSaysNoResultsAndPages() throws Exception {
        Intent intent = new Intent().putExtra("sectionId", SEARCH_SECTION);
        CommerceSearchActivity activity = openSearch(intent);
        TextView empty = activity.findViewById(R.id.tv_empty_text);
        // Before any search, the empty text is the search-something prompt.
        assertEquals(Languages.getSearchSomething(), empty.getText().toString());

        // The list must then hold exactly "Wool scarf", with the empty container hidden.
        searchFromNavbar(activity, "scarf");
        await(() -> titles(activity).contains("Wool scarf"));
        assertEquals(List.of("Wool scarf"), titles(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_container).getVisibility());

        searchFromNavbar(activity, "zeppelin");
        // The wait needs both an empty list and the no-results text built with this same keyword.
        await(() -> titles(activity).isEmpty() && Languages.getSearchNoResults("zeppelin").equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_container).getVisibility());

        // "a" is in every product; the search server answers by pages of the seed's search_page_size (2)
        searchFromNavbar(activity, "a");
        // The first page gives 2 titles and onLoadMore appends the second page for 4. awaitAnswer
        // waits for the refresh to end before hasLoadMore is read, so the flag reflects the last
        // page's answer.
        await(() -> titles(activity).size() == 2);
        CommerceSearchResultFragment results = results(activity);
        assertTrue(results.hasLoadMore());
        results.onLoadMore();
        await(() -> titles(activity).size() == 4);
        awaitAnswer(activity);
        assertFalse("the last page has no next", results.hasLoadMore());
        // A HashSet of the four titles has size 4 only if the second page brought products not
        // already on the first.
        assertEquals(4, new java.util.HashSet<>(titles(activity)).size());
    }

    @Test
    public void searchWidgetOpensTheSearchScreenWithItsKeyword() throws Exception {
        // The widget module builds a loader on a plain FragmentActivity; refreshed only collects
        // the loaders it reports.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GBCommerceWidgetsModule module = new GBCommerceWidgetsModule();
        List<WidgetLoader> refreshed = new ArrayList<>();
        WidgetLoader loader = module.createWidgetLoader(WidgetsSettings.getGbsettingsWidgetsType("w1"), home, "w1", refreshed::add);
        loader.setParentSectionWidgetId("1");
        loader.load();
        await(() -> !loader.getWidgetItems().isEmpty());
        // The last loaded item is the one expected to be the search widget. Its indicator creates
        // the cell view, and initCell then refreshCell bind it as a RecyclerView would, each
        // passed the same "1" given to setParentSectionWidgetId.
        GBWidgetItem item = loader.getWidgetItems().get(loader.getWidgetItems().size() - 1);
        GBRecyclerViewIndicator indicator = module.createWidgetIndicator(item);
        View view = indicator.getViewCell(home, new FrameLayout(home));
        GBRecyclerViewHolder holder = new GBRecyclerViewHolder(view);
        indicator.initCell(holder, indicator.getUIParameters("1"));
        indicator.refreshCell(holder, null, indicator.getUIParameters("1"), 0, 0);
        GBWidgetCommerceSearchClassicCell cell = (GBWidgetCommerceSearchClassicCell) view;

        // The IME search action is fired on the inner simple edit text, whose editor-action
        // listener reacts to it. The host only records the intent it starts, which is then built
        // into a real search activity.
        cell.getKeywordEditText().setText("mug");
        cell.getKeywordEditText().getSimpleEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CommerceSearchActivity.class.getName(), next.getComponent().getClassName());

        CommerceSearchActivity search = openSearch(next);
        await(() -> titles(search).contains("Ceramic mug"));
        // Only the intent reaches the new screen, so the keyword must travel in it: the screen
        // both shows the mug's results and prefills the navbar field.
        assertEquals("mug", ((EditText) search.findViewById(R.id.et_search_navbar)).getText().toString());
    }

    /** A search link with its keyword in the path opens the search section with that keyword's results. */
    @Test
    public void aSearchLinkShowsTheResultsOfItsKeyword() throws Exception {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The link's path is the section id, then the keyword. peekNextStartedActivity leaves the
        // intent queued while waiting, and getNextStartedActivity then takes it, which must be
        // HomeRootActivity rather than the search activity.
        String link = "https://app.example/" + SEARCH_SECTION + "/mug";
        GBLinksManager.instance().processInternalLink(link, new GBLinkContextBundle(from, GBLinkScheme.parse(link), null, false));
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());

        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, next).setup().get();
        await(() -> titles(home).contains("Ceramic mug"));
        assertEquals("mug", ((EditText) home.findViewById(R.id.et_search_navbar)).getText().toString());
    }

    @Test
    public void aRecentSearchRunsAgainFromItsCell() throws Exception {
        Intent intent = new Intent().putExtra("sectionId", SEARCH_SECTION);
        // The first search runs in its own activity so that "tote" is stored as a recent search;
        // the second activity, opened with the same intent, must then list it.
        CommerceSearchActivity first = openSearch(intent);
        searchFromNavbar(first, "tote");
        await(() -> titles(first).contains("Canvas tote bag"));

        CommerceSearchActivity activity = openSearch(intent);
        EditText field = activity.findViewById(R.id.et_search_navbar);
        // Clicking the navbar field must show the recent searches container.
        field.performClick();
        View recent = activity.findViewById(com.obvizo.v2.commerce.R.id.recent_search_container);
        assertEquals(View.VISIBLE, recent.getVisibility());
        RecyclerView cells = recent.findViewById(R.id.cell_recyclerview);
        // The list is measured and laid out explicitly at 1080x1920 so it binds view holders;
        // position 0 is then expected to hold the "tote" search run above.
        cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 1080, 1920);
        View cell = cells.findViewHolderForAdapterPosition(0).itemView;
        // Clicking the cell reruns its keyword: results fill the list, the field shows "tote" and
        // the recent container is hidden.
        cell.performClick();
        await(() -> titles(activity).contains("Canvas tote bag"));
        assertEquals("tote", field.getText().toString());
        assertEquals(View.GONE, recent.getVisibility());
    }
}
