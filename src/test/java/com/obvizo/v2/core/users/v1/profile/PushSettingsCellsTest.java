/*
 * Tests the building blocks of the push settings screen: GBProfileUtils ordering the categories
 * and the settings within each, and GBProfilePushSwitch used both as a setting cell and as a
 * category header. Settings are built from JSON shaped like the server's. A Listener counts the
 * taps and checked changes a cell reports, as the fragment would receive them. The texts helper
 * walks a cell's view tree to find the labels it shows.
 */
package com.obvizo.v2.core.users.v1.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.obvizo.v2.core.data.models.GBPushSetting;
import com.obvizo.v2.core.users.v1.profile.utils.GBProfileUtils;
import com.obvizo.v2.core.users.v1.profile.views.GBProfilePushSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push settings screen's pieces: the alphabetical order and the switch cells. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsCellsTest {

    /**
     * Builds a setting from the JSON keys GBPushSetting reads. A sub_section_index of -1 with an
     * empty title is used below for settings outside any subsection.
     */
    private static GBPushSetting setting(String id, String category, int subSection, String title, boolean enabled) throws Exception {
        return new GBPushSetting(new JSONObject().put("id", id).put("category", category)
                .put("sub_section_index", subSection).put("subsection_title", title).put("enabled", enabled));
    }

    /** Counts the taps and switch changes a cell reports, as the settings fragment receives them. */
    static class Listener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        int clicks;
        int changes;

        @Override
        public void onClick(View v) {
            // The tap toggles the cell from here, so one click gives one counted click and one
            // counted checked change in the test below.
            clicks++;
            ((GBProfilePushSwitch) v).toggle();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            changes++;
        }
    }

    @Test
    public void categoriesAndSettingsComeInAlphabeticalOrder() throws Exception {
        Map<String, List<GBPushSetting>> map = new HashMap<>();
        map.put("shop", new ArrayList<>(Arrays.asList(setting("3", "shop", 1, "Sales", true), setting("4", "shop", 0, "New in", false))));
        map.put("News", new ArrayList<>(Arrays.asList(setting("1", "News", -1, "", true))));
        map.put("events", new ArrayList<>(Arrays.asList(setting("2", "events", -1, "", false))));

        // The categories were put into a HashMap, so the result's key order comes from the
        // ordering and not from insertion.
        Map<String, List<GBPushSetting>> ordered = GBProfileUtils.orderPushSettingsAlphabetically(map);

        // Keys are compared without regard to case. A plain String order would put "News" first,
        // because 'N' sorts before 'e' and 's'.
        assertEquals(Arrays.asList("events", "News", "shop"), new ArrayList<>(ordered.keySet()));
        // Setting 4 ("New in", subsection 0) comes ahead of setting 3 ("Sales", subsection 1), the
        // reverse of their input order. Both its subsection index and its title are lower, so
        // either key would give this result.
        assertEquals("4", ordered.get("shop").get(0).getId());
        assertEquals("3", ordered.get("shop").get(1).getId());
    }

    @Test
    public void aSettingCellShowsItsTitleAndTogglesOnTap() {
        Listener listener = new Listener();
        GBProfilePushSwitch cell = new GBProfilePushSwitch(RuntimeEnvironment.getApplication(), false, "shop", 0, "4");
        // The same Listener is passed for taps and switch changes, and the test below expects both
        // to reach it.
        cell.initUI("shop", listener, true, false, true, true, "New in");

        assertEquals("4", cell.getPushId());
        assertFalse(cell.isChecked());
        // performClick returns true because a click listener ran. That listener's toggle turns the
        // switch on, so checked goes from false to true with one click and one change counted.
        assertTrue(cell.performClick());
        assertTrue(cell.isChecked());
        assertEquals(1, listener.clicks);
        assertEquals(1, listener.changes);
        assertTrue(texts(cell).contains("New in"));
    }

    @Test
    public void aCategoryHeaderShowsTheCategoryAndCarriesNoChoice() {
        Listener listener = new Listener();
        GBProfilePushSwitch header = new GBProfilePushSwitch(RuntimeEnvironment.getApplication(), true, "shop", -1, null);
        header.initUI("shop", listener, false, false, true, false, "");

        assertNull(header.getPushId());
        // A header is not clickable, and a direct toggle leaves it unchecked, so no choice can be
        // set through it.
        assertFalse(header.isClickable());
        header.toggle();
        assertFalse(header.isChecked());
        assertTrue(texts(header).contains("shop"));
    }

    /**
     * Collects, depth first, the text of every TextView in a view tree. CompoundButtons are
     * skipped so that a switch's own text is not taken for the cell's label.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof android.widget.TextView && !(v instanceof CompoundButton)) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }
}
