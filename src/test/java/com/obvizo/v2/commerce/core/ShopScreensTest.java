/*
 * Runs the shop's list screens under Robolectric against StandInServer and checks what they show.
 * The catalog tests create the section's list store and drain the main looper, host the fragment
 * in a bare activity with show, then poll productTitles until the expected product appears. The
 * collections test polls each template for exactly three rows. The recent-search test seeds a
 * search, builds the container view, lays its list out by hand and clicks the first cell. The
 * server is started before every test and reset after it, with TestApp.settle on both sides of the
 * reset.
 */
package com.obvizo.v2.commerce.core;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListCardFragment;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListGrenadineClassicFragment;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListGridFragment;
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListClassicFragment;
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListVisualFragment;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchContainerView;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.searchv4.data.RecentSearchManager;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's screens against the backend stand-in: a catalog section in each template, the
 * collections in each template, and the recent searches.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    @Before
    public void startBackend() throws Exception {
        StandInServer.ensureStarted();
    }

    @After
    public void resetBackend() throws Exception {
        // Settling before the reset lets work queued by the test finish against the old server
        // state. Settling after it lets work started by the reset finish before the next test
        // begins.
        TestApp.settle();
        StandInServer.reset();
        TestApp.settle();
    }

    /**
     * commitNow attaches the fragment synchronously, so its view exists when this returns. Idling
     * the main looper then runs what the fragment posted while starting, so callers can read
     * fragment.getView() straight away.
     */
    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first search in child order that checks the root itself first and returns the first
     * RecyclerView found, or null if there is none. It is used where the list's id is not relied
     * on, as in the collection templates and the search container.
     */
    private static RecyclerView findList(View root) {
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The adapter must be a CatalogListBaseAdapter or the cast throws. With no adapter or no
     * variants yet, the result is an empty list, so await keeps polling instead of failing early.
     * getView must be non-null, which holds after show.
     */
    private static List<String> productTitles(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        CatalogListBaseAdapter adapter = (CatalogListBaseAdapter) list.getAdapter();
        if (adapter != null && adapter.getListVariants() != null) {
            for (GBVariant variant : adapter.getListVariants()) titles.add(variant.product.title);
        }
        return titles;
    }

    private void assertSectionLists(Fragment fragment, String title) throws Exception {
        // The section's list store posts its empty page list to the main thread when created; a
        // page answered before that post runs would be dropped (AbsBaseRepositoryData), so the
        // store is made and settled first.
        com.obvizo.v2.commerce.core.data.CommerceRepository.getInstance()
                .getCatalogListRepositoryData(fragment.getArguments().getString("sectionId"), false);
        shadowOf(Looper.getMainLooper()).idle();
        show(fragment);
        try {
            // The fragment's "sectionId" argument must be the same one used to create the store
            // above. 20000 is the limit passed to await.
            await(20000, () -> productTitles(fragment).contains(title));
        } catch (AssertionError e) {
            RecyclerView list = fragment.getView().findViewById(R.id.list);
            com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData repo = com.obvizo.v2.commerce.core.data.CommerceRepository.getInstance().getCatalogListRepositoryData(fragment.getArguments().getString("sectionId"), false);
            throw new AssertionError("listed " + productTitles(fragment) + ", " + (list.getAdapter() == null ? "no adapter" : list.getAdapter().getItemCount() + " rows")
                + " loading=" + repo.getIsLoading().getValue() + " page=" + repo.getCurrentPage() + " variants=" + repo.getVariants().getValue() + " filters=" + repo.getCatalogFilters().getValue(), e);
        }
    }

    @Test
    public void catalogCardSectionListsItsProducts() throws Exception {
        // Each catalog test pairs a section id with a product title that the server lists for that
        // section.
        assertSectionLists(CatalogListCardFragment.newInstance("2"), "Linen shirt");
    }

    @Test
    public void catalogGridSectionListsItsProducts() throws Exception {
        assertSectionLists(CatalogListGridFragment.newInstance("3"), "Ceramic mug");
    }

    @Test
    public void catalogGrenadineSectionListsItsProducts() throws Exception {
        assertSectionLists(CatalogListGrenadineClassicFragment.Companion.newInstance("4"), "Canvas tote bag");
    }

    @Test
    public void collectionsListTheirTargetsInBothTemplates() throws Exception {
        // Both templates run in one test, and each gets its own activity through show. Their ids
        // differ ("6" and "5"), and both pass -1 as the second argument.
        for (Fragment fragment : new Fragment[]{
                CollectionListClassicFragment.Companion.newInstance("6", -1),
                CollectionListVisualFragment.Companion.newInstance("5", -1)}) {
            show(fragment);
            RecyclerView list = findList(fragment.getView());
            assertNotNull(list);
            // The row count must be exactly 3; a partial or larger list keeps polling until the
            // limit.
            await(20000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        }
    }

    @Test
    public void recentSearchRunsAgainFromItsCell() throws Exception {
        // The search is stored for section "7" before the view exists, so initUI for that section
        // has a row to show.
        RecentSearchManager.getInstance().putSearch("7", "wool");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommerceRecentSearchContainerView container = new CommerceRecentSearchContainerView(activity);
        activity.setContentView(container);
        container.initUI("7", null);
        // One-element array so the listener lambda can write the chosen term.
        final String[] chosen = {null};
        container.setOnRecentSearchSelectedListener(term -> chosen[0] = term);
        RecyclerView list = findList(container);
        // RecyclerView creates its child views only when laid out. Measuring 1000 px exactly wide
        // and at most 2000 px tall, then laying out, gives getChildCount something to count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // "wool" is the only search stored, so the first cell must hand back that term.
        assertEquals("wool", chosen[0]);
    }
}
