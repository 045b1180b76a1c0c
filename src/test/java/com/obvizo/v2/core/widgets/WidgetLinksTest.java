package com.obvizo.v2.core.widgets;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestApp;
import com.obvizo.v2.core.common.activities.HomeRootActivity;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Each widget of the home section, from the start, opens what it links to. */
@RunWith(RobolectricTestRunner.class)
public class WidgetLinksTest {

    /** Clicks the first view of the cell that opens a screen; gives that screen (and its section), or null. */
    private static String open(View view, Activity from) {
        // A hidden view is skipped, and so are its children.
        if (!view.isShown()) return null;
        if (view.hasOnClickListeners()) {
            view.performClick();
            // Runs what the click posted before looking for a started screen. A listener that
            // starts nothing lets the search go on into the children.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                String section = next.getStringExtra("sectionId");
                // Keeps only the simple class name, since the regex drops everything up to the
                // last dot. The section is appended, e.g. "HomeRootActivity 2".
                return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + (section != null ? " " + section : "");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String opened = open(((ViewGroup) view).getChildAt(i), from);
                if (opened != null) return opened;
            }
        }
        return null;
    }

    @Test
    public void eachWidgetOfTheHomeOpensWhatItLinksTo() throws Exception {
        // The story widget pages by itself for as long as it is on screen; with each frame run as
        // soon as it is asked for, idling the main looper would then never end. Frames wait for
        // the clock instead, as on the device stand-in, and each scroll lets a few frames pass.
        ShadowChoreographer.setPaused(true);
        HomeRootActivity activity = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.widgets_section_list);
        // At least 16 rows, one for each of the sixteen widgets checked below.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 16);
        TestApp.settle();
        WidgetsRecyclerAdapter adapter = (WidgetsRecyclerAdapter) list.getAdapter();
        // A TreeMap orders keys as strings, so "w10" comes before "w2" in the expected text.
        Map<String, String> opened = new TreeMap<>();
        for (int i = 0; i < adapter.getGBItemsCount(); i++) {
            Object data = adapter.getGBRecycleViewIndicator(i).getObjectData();
            String widget = data instanceof GBWidgetItem ? ((GBWidgetItem) data).getGroupId() : null;
            // Rows of the same widget are tried until one opens a screen; the widget's later rows
            // are then skipped.
            if (widget == null || opened.containsKey(widget)) continue;
            list.scrollToPosition(i);
            // With frames paused, 100 ms of clock lets the scroll's frames run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Measures and lays out the list so the scrolled-to row has a view holder.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            String screen = holder == null ? null : open(holder.itemView, activity);
            if (screen != null) opened.put(widget, screen);
        }
        // the catalog widgets open a product (the slideshow in its own section), the content widgets
        // the item, the others the section or search screen of their link
        assertEquals("{w1=CommerceSearchActivity 7, w10=ItemDetailActivity 1, w11=ItemDetailActivity 1, "
                + "w12=ItemDetailActivity 1, w13=ItemDetailActivity 1, w14=ItemDetailActivity 1, w15=ItemDetailActivity 1, "
                + "w16=HomeRootActivity 10, w2=HomeRootActivity 2, w3=CatalogProductDetailActivity 2, "
                + "w4=CatalogProductDetailActivity 1, w5=CatalogProductDetailActivity 1, w6=CatalogProductDetailActivity 1, "
                + "w7=HomeRootActivity 2, w8=ItemDetailActivity 1, w9=ItemDetailActivity 1}", opened.toString());
        // Lets pending work finish before the next test.
        TestApp.settle();
    }
}
