/*
 * Exercises the recycler framework under Robolectric with TextIndicator, whose cell text records
 * the data, position, column and section id it was bound with, so one string shows how a cell was
 * bound. GridAdapter turns strings into half-width or full-width indicators on two columns. layOut
 * attaches an adapter to a GBRecyclerView and forces a measured 1080×1920 layout, so the children
 * can be inspected at once. The tests cover placement in grid columns, appending versus replacing
 * data, click delivery, position lookups, and how the layout manager follows each adapter's type
 * and orientation.
 */
package com.obvizo.recyclerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The recycler framework: an adapter turns data into indicators, each indicator builds, styles
 * and binds its cell, grids lay cells out by their widths, clicks reach the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class GBRecyclerFrameworkTest {

    /**
     * Carries the section id into refreshCell and counts initCell calls on the same instance, so a
     * test can tell how often a cell was styled.
     */
    static class Params extends BaseUIParameters {
        String sectionId;
        int inits;
    }

    static class TextIndicator extends GBRecyclerViewIndicator<TextView, String, Params> {
        /**
         * Counts getUIParameters calls across all instances; being static, it keeps its count from
         * one test to the next.
         */
        static int uiParamsBuilt;

        TextIndicator(String text, float width) {
            super(text);
            setViewWidth(width);
        }

        @Override
        public TextView getViewCell(Context context, ViewGroup parent) {
            return new TextView(context);
        }

        @Override
        public void initCell(GBRecyclerViewHolder<TextView> holder, Params params) {
            // The counter goes up on this cell's own Params, and the Params is stored as the
            // view's tag so a test can read the count back from the laid-out child.
            params.inits++;
            holder.getView().setTag(params);
        }

        @Override
        public void refreshCell(GBRecyclerViewHolder<TextView> holder, GBBaseRecyclerAdapter adapter, Params params, int position, int column) {
            // Encodes everything binding chose into the text: for example, the second half-width
            // item of the grid test reads "b@1:1:shop" (data b, position 1, column 1, section
            // shop).
            holder.getView().setText(getObjectData() + "@" + position + ":" + column + ":" + params.sectionId);
        }

        @Override
        public Params getUIParameters(String sectionId) {
            // Each call builds a fresh Params holding the adapter's section id, which is why every
            // text in the grid test ends in ":shop".
            uiParamsBuilt++;
            Params params = new Params();
            params.sectionId = sectionId;
            return params;
        }
    }

    static class GridAdapter extends GBBaseRecyclerAdapter<String> {
        GridAdapter(Context context, String sectionId) {
            super(context, sectionId);
        }

        @Override
        public void addListData(List<String> listData, boolean shouldClearExistingData) {
            List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
            for (String item : listData) {
                // Items starting with "wide" take the full width (1f); all others take half
                // (0.5f), which the grid test expects to fill one of the two columns.
                indicators.add(new TextIndicator(item, item.startsWith("wide") ? 1f : 0.5f));
            }
            // The flag passes straight through: true replaces the current indicators and false
            // appends to them, as the second test checks with counts of 3 and then 1.
            addGBListIndicators(indicators, shouldClearExistingData);
        }

        @Override
        public GBRecyclerLayoutManagerType getLayoutManagerType() {
            return GBRecyclerLayoutManagerType.GRID_LAYOUT;
        }

        @Override
        public int getGBColumnsCount() {
            return 2;
        }
    }

    /**
     * Sets the adapter first so the layout manager exists, then measures the view exactly at
     * 1080×1920 and lays it out, so the children can be read as soon as this returns.
     */
    private static GBRecyclerView layOut(Activity activity, GBBaseRecyclerAdapter<?> adapter) {
        GBRecyclerView recyclerView = new GBRecyclerView(activity);
        recyclerView.setGBAdapter(adapter);
        activity.setContentView(recyclerView);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    @Test
    public void gridCellsAreBuiltBoundAndPlacedInColumns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridAdapter adapter = new GridAdapter(activity, "shop");
        adapter.addListData(java.util.Arrays.asList("a", "b", "wide c", "d"), true);
        GBRecyclerView recyclerView = layOut(activity, adapter);

        // The grid type is expected to yield a GridLayoutManager whose span count equals
        // getGBColumnsCount, here 2.
        assertTrue(recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(4, adapter.getGBItemsCount());
        // All four rows fit in the 1920-pixel height, so every item is expected as a laid-out
        // child.
        assertEquals(4, recyclerView.getChildCount());

        // Widths 0.5, 0.5, 1 and 0.5 give columns 0, 1, 0 and 0: the two halves fill the first
        // row, the full-width cell takes the next row, and d starts a new row.
        assertEquals("a@0:0:shop", ((TextView) recyclerView.getChildAt(0)).getText().toString());
        assertEquals("b@1:1:shop", ((TextView) recyclerView.getChildAt(1)).getText().toString());
        assertEquals("wide c@2:0:shop", ((TextView) recyclerView.getChildAt(2)).getText().toString());
        assertEquals("d@3:0:shop", ((TextView) recyclerView.getChildAt(3)).getText().toString());
        // A full-width cell spans both columns, so it sits alone on its row.
        assertEquals(recyclerView.getChildAt(2).getWidth(), 1080);
        // Row order is checked through geometry: d's top must not lie above the bottom of the
        // full-width cell.
        assertTrue(recyclerView.getChildAt(3).getTop() >= recyclerView.getChildAt(2).getBottom());
        // Each new cell was styled once by initCell.
        assertEquals(1, ((Params) recyclerView.getChildAt(0).getTag()).inits);
    }

    @Test
    public void addingKeepsOrReplacesAndClicksReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the layout type changes; the two-column count and the widths stay as in
        // GridAdapter.
        GridAdapter adapter = new GridAdapter(activity, "shop") {
            @Override
            public GBRecyclerLayoutManagerType getLayoutManagerType() {
                return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
            }
        };
        adapter.addListData(java.util.Arrays.asList("a", "b"), true);
        adapter.addListData(java.util.Arrays.asList("c"), false);
        assertEquals(3, adapter.getGBItemsCount());
        // Clearing the returned list leaves the count at 3, so the adapter is expected to hand out
        // a copy of its indicators rather than its own list.
        List<GBRecyclerViewIndicator> copy = adapter.getGBListRecycleViewIndicatores();
        copy.clear();
        assertEquals(3, adapter.getGBItemsCount());

        final Object[] clicked = new Object[2];
        // The listener gets the clicked view, its indicator and its position; the array lets the
        // lambda record them, since a lambda can only capture effectively final locals.
        adapter.setOnClickRecyclerAdapterViewListener((view, indicator, position) -> {
            clicked[0] = indicator;
            clicked[1] = position;
        });
        GBRecyclerView recyclerView = layOut(activity, adapter);
        assertTrue(recyclerView.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(RecyclerView.VERTICAL, ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        // The third child is item "c" at position 2; the listener must receive the very indicator
        // instance the adapter holds there.
        recyclerView.getChildAt(2).performClick();
        assertSame(adapter.getGBRecycleViewIndicator(2), clicked[0]);
        assertEquals(2, clicked[1]);
        // A position past the three items is expected to give -1.
        assertEquals(-1, adapter.getGBListIndicatorPosition(7));

        // Passing true here drops a, b and c, leaving z as the only item, at index 0.
        adapter.addListData(java.util.Arrays.asList("z"), true);
        assertEquals(1, adapter.getGBItemsCount());
        assertEquals("z", adapter.getGBRecycleViewIndicator(0).getObjectData());
    }

    @Test
    public void horizontalConfigsGiveAHorizontalList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This vertical linear adapter is used only after the horizontal one, to check that a
        // later adapter's own orientation wins.
        GBBaseRecyclerAdapter<String> adapter = new GridAdapter(activity, "shop") {
            @Override
            public GBRecyclerLayoutManagerType getLayoutManagerType() {
                return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
            }
        };
        // The orientation comes from GBBaseAdapterConfigs, not from an override; addListData does
        // nothing, so the list stays empty and only the layout manager is checked.
        GBBaseRecyclerAdapter<String> horizontal = new GBBaseRecyclerAdapter<String>(activity, new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(RecyclerView.HORIZONTAL).build(), "s") {
            @Override
            public void addListData(List<String> listData, boolean clear) {
            }

            @Override
            public GBRecyclerLayoutManagerType getLayoutManagerType() {
                return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
            }

            @Override
            public int getGBColumnsCount() {
                return 1;
            }
        };
        GBRecyclerView recyclerView = layOut(activity, horizontal);
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        // Swapping adapters on the same view is expected to rebuild the layout manager, since a
        // HORIZONTAL orientation that carried over would fail this check.
        recyclerView.setGBAdapter(adapter);
        assertEquals(RecyclerView.VERTICAL, ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
    }
}
