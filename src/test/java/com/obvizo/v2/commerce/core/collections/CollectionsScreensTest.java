package com.obvizo.v2.commerce.core.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.stubs.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The collections sections in both templates, on the root screen: they list the seed's
 * collections (the pretty titles of their target sections) and a row opens its section.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsScreensTest {

    @Before
    public void startBackend() throws Exception {
        StandInServer.ensureStarted();
    }

    private static HomeRootActivity launch(String sectionId) {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("sectionId", sectionId);
        // Setup builds the root screen straight on the given section, with no navigation before
        // it.
        HomeRootActivity activity = Robolectric.buildActivity(HomeRootActivity.class, launch).setup().get();
        // Runs the work posted on the main looper during setup, so the section's fragment is
        // attached before the caller looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void texts(View view, List<String> out) {
        // Only the view's own visibility is checked, not its parents', and the texts are collected
        // in depth-first order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void bothTemplatesListTheCollectionsAndOpenOne() throws Exception {
        // section 5 is the visual template, 6 the classic one; both target the sections 2, 3, 4
        for (String sectionId : new String[]{"5", "6"}) {
            HomeRootActivity home = launch(sectionId);
            // The section's fragment is looked up by a tag equal to its section id.
            Fragment section = home.getSupportFragmentManager().findFragmentByTag(sectionId);
            assertNotNull("a screen for section " + sectionId, section);
            RecyclerView list = section.getView().findViewById(R.id.view_list);
            // Explicit measure and layout at 1080 by 5000 px give the RecyclerView room to lay
            // out, as child views, all three rows that are counted below.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            assertEquals(3, list.getChildCount());
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                texts(list.getChildAt(i), row);
                // A row's visible texts are joined with "|". A row showing two texts, e.g. "Home"
                // and a subtitle, would read "Home|…" and fail the list below.
                titles.add(String.join("|", row));
            }
            assertEquals(sectionId, List.of("Clothing", "Home", "Accessories"), titles);

            // The second row, "Home", must open section 3, matching the order of the targets 2, 3,
            // 4.
            list.getChildAt(1).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());
            // Built from the captured intent, so the section id it carries decides the section
            // that opens.
            HomeRootActivity opened = Robolectric.buildActivity(HomeRootActivity.class, next).setup().get();
            assertEquals("3", opened.getCurrentSectionId());
            assertNotNull("the collection's catalog", opened.getSupportFragmentManager().findFragmentByTag("3"));
        }
    }
}
