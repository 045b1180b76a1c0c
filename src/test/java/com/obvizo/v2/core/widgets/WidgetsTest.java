/*
 * Exercises the home section's widgets against the app's settings and the StandInServer backend.
 * It checks WidgetsSettings lookups by widget id, the legal, promo and slideshow loaders turning a
 * widget's settings into cells, and ContentFeedLoader paging a content section's feed. Loaders get
 * an empty Activity and report to refreshed, and each loader's cells are read right after its load
 * call returns.
 */
package com.obvizo.v2.core.widgets;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.obvizo.v2.commerce.core.widgets.legal.WidgetLoaderCommerceLegal;
import com.obvizo.v2.commerce.core.widgets.navigation.loaders.WidgetLoaderCommerceBannerNavigationBigSlideshow;
import com.obvizo.v2.commerce.core.widgets.promo.loader.WidgetLoaderPromo;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.content.ContentFeedLoader;
import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The widgets of the home section: their settings, their loaders' cells and links, the content feeds. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Collects each loader that reports a refresh. After a single load it holds one entry, showing
     * the loader called back once and before load returned.
     */
    private final List<WidgetLoader> refreshed = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        StandInServer.ensureStarted();
    }

    private Activity activity() {
        // A bare Activity taken through its full setup, so loaders can build cells and start
        // screens, which the shadow then records.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theSettingsGiveEachWidgetOfTheHomeSection() {
        // Widget w16 is of type commerceLegal, points at section 10 and has three links, the first
        // titled "Terms of service".
        assertEquals("commerceLegal", WidgetsSettings.getGbsettingsWidgetsType("w16"));
        assertEquals("10", WidgetsSettings.getGbsettingsWidgetsSectionid("w16"));
        assertEquals(3, WidgetsSettings.getGbsettingsWidgetsElements("w16").size());
        assertEquals("Terms of service", WidgetsSettings.getGbsettingsWidgetsElements("w16").get(0).getTitle());
        assertEquals("2", WidgetsSettings.getGbsettingsWidgetsElements("w2").get(0).getLink().getSectionid());
        assertTrue(WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay("w7"));
        assertEquals("Spring offer: 20% off", WidgetsSettings.getGbsettingsWidgetsPromobannertitle("w7"));
        assertTrue(WidgetsSettings.getGbsettingsWidgetsHeaderEnabled("w5"));
    }

    @Test
    public void legalWidgetHasAHeaderAndOneRowPerLinkThatOpensItsSection() {
        Activity activity = activity();
        WidgetLoader loader = new WidgetLoaderCommerceLegal(activity, "w16", refreshed::add);
        loader.setParentSectionWidgetId("1");
        loader.load();
        assertEquals(1, refreshed.size());
        List<GBWidgetItem> items = loader.getWidgetItems();
        // Three links give four cells: a header first, then one row per link with cell type 77,
        // and only the last row is flagged as last.
        assertEquals(4, items.size());
        assertEquals(WidgetLoader.HEADER_CELL_TYPE, items.get(0).getCellType());
        for (int i = 1; i < 4; i++) {
            assertEquals(77, items.get(i).getCellType());
            assertEquals(i == 3, items.get(i).isLastItem());
        }
        GBWidgetListNavigation privacy = (GBWidgetListNavigation) items.get(2);
        assertEquals("Privacy policy", privacy.getGbLinkNavigation().getTitle());
        // Clicking the second link, "Privacy policy", asks for HomeRootActivity on section 11.
        // Robolectric records that intent instead of running it.
        privacy.getClickListener().onClick(new FrameLayout(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("sectionId"));
    }

    @Test
    public void promoWidgetIsOneBannerAndSlideshowOneBannerOfPages() {
        Activity activity = activity();
        WidgetLoader promo = new WidgetLoaderPromo(activity, "w7", refreshed::add);
        promo.load();
        List<GBWidgetItem> promoItems = promo.getWidgetItems();
        // The promo's banner is its last cell, with type 88, after any cells before it.
        assertEquals(88, promoItems.get(promoItems.size() - 1).getCellType());

        WidgetLoader slideshow = new WidgetLoaderCommerceBannerNavigationBigSlideshow(activity, "w2", refreshed::add);
        slideshow.load();
        GBWidgetItem last = slideshow.getWidgetItems().get(slideshow.getWidgetItems().size() - 1);
        assertTrue(last instanceof GBWidgetBannerItem);
        // The slideshow is a single banner item holding three pages, and each page is a cell of
        // type 94.
        assertEquals(3, ((GBWidgetBannerItem) last).getWidgetItemsList().size());
        assertEquals(94, ((GBWidgetBannerItem) last).getWidgetItemsList().get(0).getCellType());
    }

    @Test
    public void contentFeedsGiveTheSectionsItemsByPage() throws Exception {
        final List<GBItem> articles = new ArrayList<>();
        // next[0] stays 0 until a callback runs, and the failure callback writes -2, so the wait
        // below also ends when the load fails.
        final int[] next = {0};
        // Section 13, page 1, four per page: four articles come back with 2 as the next page,
        // which shows the feed holds more than four.
        ContentFeedLoader.load("13", 1, 4, new ContentFeedLoader.Listener() {
            @Override
            public void onItemsLoaded(List<GBItem> items, int nextPage) {
                articles.addAll(items);
                next[0] = nextPage;
            }

            @Override
            public void onItemsNotLoaded() {
                next[0] = -2;
            }
        });
        // The items arrive through the listener later, so the test waits until one of its
        // callbacks has set next[0].
        await(() -> next[0] != 0);
        assertEquals(4, articles.size());
        assertTrue(articles.get(0) instanceof GBArticle);
        assertEquals(2, next[0]);

        final List<GBItem> events = new ArrayList<>();
        // Section 14's feed holds events, and the first event must come with a non-empty address.
        ContentFeedLoader.load("14", 1, 10, new ContentFeedLoader.Listener() {
            @Override
            public void onItemsLoaded(List<GBItem> items, int nextPage) {
                events.addAll(items);
            }

            @Override
            public void onItemsNotLoaded() {
            }
        });
        await(() -> !events.isEmpty());
        assertTrue(events.get(0) instanceof GBEvent);
        assertFalse(((GBEvent) events.get(0)).address.isEmpty());
    }
}
