package com.obvizo.v2.core.widgets;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.content.ContentSectionFragment;
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell;
import com.obvizo.v2.core.widgets.story.GBWidgetBannerUniversalStoryIndicator;
import com.obvizo.v2.core.widgets.story.WidgetBannerUniversalStoryCell;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The content sections as visual cards, the content widgets, and the story banner's advance. */
@RunWith(RobolectricTestRunner.class)
public class ContentCardsTest {

    @Before
    public void startBackend() throws Exception {
        // Runs before every test, so the loading each test starts has a backend to answer it.
        StandInServer.ensureStarted();
    }

    /**
     * Exact measure specs force the view to 1080x1920 whatever its content wants. Without a size,
     * a RecyclerView binds no rows, so find would return null and touches would land on nothing.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Depth-first and pre-order, counting the root itself, so the first match in child order wins;
     * for example, the first bound card in a list. Returns null when no view of the class exists.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void articlesSectionListsItsItemsAsVisualCardsThatOpenTheirDetail() throws Exception {
        // setup() takes the activity through create, start and resume, so fragments can be added
        // to it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id for the fragment transaction to target it.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // commitNow adds the fragment synchronously, so its view, including the list, exists
        // before findViewById runs.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), ContentSectionFragment.newInstance("13")).commitNow();
        final RecyclerView list = activity.findViewById(R.id.content_section_list);
        // Items arrive asynchronously; this waits for the six entries the backend serves for
        // section "13".
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // Layout happens only after the data is present, so the list binds rows that find can
        // reach.
        layout(container);
        VisualCardMetaCell card = find(list, VisualCardMetaCell.class);
        assertNotNull(card);
        assertEquals("Ten looks for spring", card.getMTitleView().getTitleView().getText().toString());
        card.performClick();
        // The click is only recorded, not performed; the shadow hands back the intent the card
        // started, and it must carry the section id "13".
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("13", next.getStringExtra("sectionId"));
    }

    @Test
    public void eventsWidgetIsABannerOfVisualCards() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<WidgetLoader> refreshed = new ArrayList<>();
        // The callback records each refresh, so a non-empty list signals that loading has
        // finished.
        WidgetLoader loader = WidgetsFactory.createWidgetLoader(activity, "w11", refreshed::add);
        assertNotNull(loader);
        // The parent section id is set before load, so the request is made for section "1".
        loader.setParentSectionWidgetId("1");
        loader.load();
        await(() -> !refreshed.isEmpty());
        List<GBWidgetItem> items = loader.getWidgetItems();
        // The banner is taken as the last item; the cast throws if that item is not a
        // GBWidgetBannerItem.
        GBWidgetBannerItem banner = (GBWidgetBannerItem) items.get(items.size() - 1);
        assertEquals(117, banner.getCellType());
        assertEquals(4, banner.getWidgetItemsList().size());
        assertEquals(126, banner.getWidgetItemsList().get(0).getCellType());
        assertTrue(WidgetsFactory.createIndicator(banner.getWidgetItemsList().get(0)) != null);
    }

    /**
     * Shared by both story tests, so each of them starts from freshly loaded "w10" items.
     */
    private static List<GBWidgetItem> storyItems(FragmentActivity activity) throws Exception {
        final List<WidgetLoader> refreshed = new ArrayList<>();
        WidgetLoader loader = WidgetsFactory.createWidgetLoader(activity, "w10", refreshed::add);
        loader.setParentSectionWidgetId("1");
        loader.load();
        await(() -> !refreshed.isEmpty());
        return loader.getWidgetItems();
    }

    /**
     * Creates and binds the holder by hand through the adapter, which yields the story cell
     * without laying out a RecyclerView around it.
     */
    private static WidgetBannerUniversalStoryCell bindStory(FragmentActivity activity, GBWidgetItem banner) {
        GBRecyclerView list = new GBRecyclerView(activity);
        WidgetsRecyclerAdapter adapter = new WidgetsRecyclerAdapter(activity, "1");
        list.setGBAdapter(adapter);
        adapter.addListData(java.util.Collections.singletonList(banner), true);
        // The view type is read at position 0, the only item, so the adapter creates the holder
        // matching the banner.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder((com.obvizo.recyclerindicator.GBRecyclerViewHolder) holder, 0);
        return (WidgetBannerUniversalStoryCell) holder.itemView;
    }

    @Test
    public void storyBannerPagesThroughItsArticlesAndAdvancesByItself() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<GBWidgetItem> items = storyItems(activity);
        GBWidgetBannerItem banner = (GBWidgetBannerItem) items.get(items.size() - 1);
        assertEquals(124, banner.getCellType());
        assertEquals(5, banner.getWidgetItemsList().size());
        assertEquals(123, banner.getWidgetItemsList().get(0).getCellType());

        GBWidgetBannerUniversalStoryIndicator indicator = (GBWidgetBannerUniversalStoryIndicator) WidgetsFactory.createIndicator(banner);
        // UI parameters are asked for with parent section "1", the same section the items were
        // loaded for.
        WidgetBannerUniversalStoryCell.WidgetBannerUniversalCellUIParameters params = indicator.getUIParameters("1");
        assertTrue(params.getAutoScrollEnabled());
        assertEquals(5000, params.getAutoScrollIntervalDurationMillis());

        WidgetBannerUniversalStoryCell story = bindStory(activity, banner);
        assertEquals(5, story.getMRecyclerView().getAdapter().getItemCount());
        assertEquals(5, story.getMStoryProgressBarPager().getSegmentCount());
        assertEquals(0, story.mNavigationManager.getCurrentPosition());
        // the end of a segment moves to the next article, and the last one wraps to the first
        story.mNavigationManager.navigateToNextItem(false);
        assertEquals(1, story.mNavigationManager.getCurrentPosition());
        // From position 1, four steps pass through 2, 3 and 4 and then wrap to 0, because the
        // banner holds five articles.
        for (int i = 0; i < 4; i++) story.mNavigationManager.navigateToNextItem(false);
        assertEquals(0, story.mNavigationManager.getCurrentPosition());
    }

    @Test
    public void twoQuickTapsOnTheStoryMoveTwoArticlesOn() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<GBWidgetItem> items = storyItems(activity);
        WidgetBannerUniversalStoryCell story = bindStory(activity, items.get(items.size() - 1));
        // Attaching the cell to the activity's window lets the touch events below be dispatched to
        // a live view tree.
        activity.setContentView(story);
        layout(story);

        // MotionEvent times use the uptime clock, so both taps are stamped relative to it.
        long time = SystemClock.uptimeMillis();
        // The taps are 150 ms apart, each a 50 ms down-up, at x=900 in the right part of the
        // 1080-wide view. Reaching position 2 shows that the second tap is not absorbed by the
        // first.
        for (long at : new long[] {time, time + 150}) {
            // The arguments are down time, event time, action, x, y and meta state.
            story.getMRecyclerView().dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 900, 500, 0));
            story.getMRecyclerView().dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 900, 500, 0));
        }
        assertEquals(2, story.mNavigationManager.getCurrentPosition());
    }

    @Test
    public void homeSectionShowsItsWidgetsOneAfterTheOther() throws Exception {
        Intent launch = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.obvizo.v2.core.common.activities.HomeRootActivity.class);
        launch.putExtra("sectionId", "1");
        FragmentActivity activity = Robolectric.buildActivity(com.obvizo.v2.core.common.activities.HomeRootActivity.class, launch).setup().get();
        final RecyclerView list = activity.findViewById(R.id.widgets_section_list);
        assertNotNull(list);
        // The check is at least eight entries rather than an exact count, so extra widgets do not
        // break the test.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 8);
        WidgetsRecyclerAdapter adapter = (WidgetsRecyclerAdapter) list.getAdapter();
        List<String> headers = new ArrayList<>();
        // The loop walks the adapter's GB items and reads the data object behind each indicator.
        for (int i = 0; i < adapter.getGBItemsCount(); i++) {
            Object data = adapter.getGBRecycleViewIndicator(i).getObjectData();
            // Header entries are recognised by an id ending in "_HEADER"; their visible title is
            // looked up from the widget settings by group id.
            if (data instanceof GBWidgetItem && ((GBWidgetItem) data).getId() != null && ((GBWidgetItem) data).getId().endsWith("_HEADER")) {
                headers.add(WidgetsSettings.getGbsettingsWidgetsTitle(((GBWidgetItem) data).getGroupId()));
            }
        }
        // The collected titles are the failure message, so a missing header shows what was found
        // instead.
        assertTrue(headers.toString(), headers.contains("Latest articles"));
        assertTrue(headers.toString(), headers.contains("Events"));
        assertTrue(headers.toString(), headers.contains("Places"));
    }
}
