/*
 * Robolectric tests of GBCommerceWidgetsModule's catalog widgets against the StandInServer
 * aggregator. load() builds a widget's loader from its type in WidgetsSettings, loads it and waits
 * for a refresh with items. bind() turns one item into a cell the way a recycler adapter would:
 * the indicator creates the view, then init and refresh run on a holder. The tests check the item
 * types each widget produces, what bound cells show, the intents their clicks start, and that a
 * hidden promo banner does not stop the window from drawing.
 */
package com.obvizo.v2.commerce.core.widgets;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogGrid;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogCell;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogSlideshowCell;
import com.obvizo.v2.commerce.core.widgets.promo.views.WPromoCell;
import com.obvizo.v2.commerce.module.implementations.GBCommerceWidgetsModule;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shop's widgets: the catalog widgets' products from the aggregator, their cells and links. */
@RunWith(RobolectricTestRunner.class)
public class CatalogWidgetsTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own module.
     */
    private final GBCommerceWidgetsModule module = new GBCommerceWidgetsModule();

    @Before
    public void startBackend() throws Exception {
        StandInServer.ensureStarted();
    }

    private WidgetLoader load(FragmentActivity activity, String widgetId) throws Exception {
        final List<WidgetLoader> refreshed = new ArrayList<>();
        // The refresh callback records every refresh, so the wait can look at the latest one.
        WidgetLoader loader = module.createWidgetLoader(WidgetsSettings.getGbsettingsWidgetsType(widgetId), activity, widgetId, refreshed::add);
        assertNotNull(loader);
        // The parent section widget id is set before load() is called.
        loader.setParentSectionWidgetId("1");
        loader.load();
        // A refresh can arrive before any items do, so the wait holds until the latest refresh
        // carries a non-empty item list.
        await(() -> !refreshed.isEmpty() && !refreshed.get(refreshed.size() - 1).getWidgetItems().isEmpty());
        return loader;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View bind(GBRecyclerViewIndicator indicator, FragmentActivity activity) {
        // The FrameLayout is only an inflation parent for the cell; the cell is never added to it.
        FrameLayout parent = new FrameLayout(activity);
        View view = indicator.getViewCell(activity, parent);
        GBRecyclerViewHolder holder = new GBRecyclerViewHolder(view);
        BaseUIParameters params = indicator.getUIParameters("1");
        indicator.initCell(holder, params);
        // Refreshing with a null data argument and position 0 is enough to fill a single cell
        // outside a list.
        indicator.refreshCell(holder, null, params, 0, 0);
        return view;
    }

    @Test
    public void gridWidgetShowsTheSectionsProductsAndOpensThem() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WidgetLoader loader = load(activity, "w4");
        List<GBWidgetItem> items = loader.getWidgetItems();
        GBWidgetVariant first = null;
        int products = 0;
        for (GBWidgetItem item : items) {
            // Items of cell type 80 are the ones cast to GBWidgetVariant, and the first of them is
            // kept to bind and click.
            if (item.getCellType() == 80) {
                products++;
                if (first == null) first = (GBWidgetVariant) item;
            }
        }
        assertTrue("products in the grid", products > 0);
        // The grid ends with a cell of type 79, the same last item that the see-all test binds and
        // clicks.
        assertEquals(79, items.get(items.size() - 1).getCellType());
        View cell = bind(module.createWidgetIndicator(first), activity);
        assertTrue(cell instanceof WCatalogCell);
        // The bound cell's title must equal the title of the variant's product.
        assertEquals(first.getVariant().product.title, ((WCatalogCell) cell).getViewTextTitle().getText().toString());
        // The item's own click listener is called with the bound cell, which must start the
        // product page.
        first.getClickListener().onClick(cell);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CatalogProductDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void slideshowAndGridBannerAreBannersOfProducts() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<GBWidgetItem> slideshow = load(activity, "w3").getWidgetItems();
        // The slideshow widget's last item is a banner holding the slides.
        GBWidgetBannerItem banner = (GBWidgetBannerItem) slideshow.get(slideshow.size() - 1);
        assertEquals(20, banner.getCellType());
        assertEquals(85, banner.getWidgetItemsList().get(0).getCellType());
        assertTrue(banner.getDisplayPagerIndicator());

        List<GBWidgetItem> gridBanner = load(activity, "w5").getWidgetItems();
        boolean hasBanner = false;
        for (GBWidgetItem item : gridBanner) {
            if (item instanceof GBWidgetBannerItem) {
                hasBanner = true;
                // Every banner in the grid-banner widget is checked, not only the first.
                assertEquals(84, ((GBWidgetBannerItem) item).getWidgetItemsList().get(0).getCellType());
            }
        }
        assertTrue(hasBanner);
    }

    @Test
    public void seeAllOpensTheWidgetsSection() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<GBWidgetItem> items = load(activity, "w4").getWidgetItems();
        GBWidgetItem seeAll = items.get(items.size() - 1);
        View cell = bind(module.createWidgetIndicator(seeAll), activity);
        // The fully qualified R refers to the commerce module's resources.
        View button = cell.findViewById(com.obvizo.v2.commerce.R.id.catalog_button);
        assertNotNull(button);
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The see-all button opens the widget's section, passed as a "sectionId" extra.
        assertEquals("2", next.getStringExtra("sectionId"));
    }

    @Test
    public void cardAndSlideshowBindAVariantWithoutItsProduct() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The variant JSON has no product, so the cells must bind without one.
        GBVariant variant = new GBVariant(new JSONObject("{\"id\":\"v1\",\"price\":5,\"stock\":1}"));
        View card = bind(module.createWidgetIndicator(new GBWidgetVariant.Builder("w6", 78).setVariant(variant).build()), activity);
        // Without a product, the card shows an empty title instead of failing.
        assertEquals("", ((WCatalogCell) card).getViewTextTitle().getText().toString());
        View slide = bind(module.createWidgetIndicator(new GBWidgetVariant.Builder("w3", 85).setVariant(variant).build()), activity);
        // The slideshow cell hides its title entirely when the variant has no product.
        assertEquals(View.GONE, ((WCatalogSlideshowCell) slide).getViewTextTitle().getVisibility());
    }

    @Test
    public void gridOfAHalfThenTwoFullProductsShowsTheTwoFullOnesWithoutFiller() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The callback does nothing, because the items are built directly below rather than
        // loaded.
        WidgetLoaderCatalogGrid loader = (WidgetLoaderCatalogGrid) module.createWidgetLoader(WidgetsSettings.getGbsettingsWidgetsType("w4"), activity, "w4", refreshed -> { });
        // Only the last two variants are marked as highlighted products, and the first is not.
        loader.createGBWidgetItemsFromDataList(Arrays.asList(
                new GBVariant(new JSONObject("{\"id\":\"v-half\",\"product\":{\"id\":\"p1\"}}")),
                new GBVariant(new JSONObject("{\"id\":\"v-full1\",\"product\":{\"id\":\"p2\",\"highlight\":true}}")),
                new GBVariant(new JSONObject("{\"id\":\"v-full2\",\"product\":{\"id\":\"p3\",\"highlight\":true}}"))));
        List<String> cells = new ArrayList<>();
        for (GBWidgetItem item : loader.getWidgetItems()) {
            // Product cells are recorded by variant id and all others by cell type, so the whole
            // sequence compares as one list.
            cells.add(item.getCellType() == 80 ? ((GBWidgetVariant) item).getVariant().getId() : String.valueOf(item.getCellType()));
        }
        // The non-highlighted first variant leaves no cell and no filler, and the two highlighted
        // ones sit between a type 1 item and the closing 79 item.
        assertEquals(Arrays.asList("1", "v-full1", "v-full2", "79"), cells);
    }

    @Test
    public void aPromoBannerHiddenBeforeItsLayoutLetsTheWindowDraw() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<GBWidgetItem> items = load(activity, "w7").getWidgetItems();
        View banner = bind(module.createWidgetIndicator(items.get(items.size() - 1)), activity);
        assertTrue(banner instanceof WPromoCell);
        // The banner is hidden before it is ever laid out, which is the case under test.
        banner.setVisibility(View.GONE);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        // dispatchOnPreDraw returns true when a listener cancels the draw, so false means the
        // hidden banner let the window draw.
        assertFalse("a draw of the window is cancelled", activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw());
    }
}
