/*
 * Builds the intents that move between screens, each carrying a "sectionId" extra. A section goes
 * to HomeRootActivity, and an item goes to ItemDetailActivity with the whole list and the chosen
 * position, so the detail screen knows the rest of the list. The article, event and map methods
 * build identical intents, and only the sound variant adds extras.
 */
package com.obvizo.v2.core.common.routes;

import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.ItemDetailActivity;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The intents that open a section, or the detail of a content item (article, event, place,
 * sound) within its list.
 */
public class NavigationAndDetailsFactory {

    /** The root screen on the given section. */
    public static Intent getNavigationIntent(Context context, String sectionId) {
        Intent intent = new Intent(context, HomeRootActivity.class);
        intent.putExtra("sectionId", sectionId);
        return intent;
    }

    /**
     * The index is a position in items, e.g. 2 opens the third item.
     */
    public static Intent createArticleDetailIntent(String sectionId, List<GBItem> items, int index, Context context) {
        return createDetailIntent(sectionId, items, index, context);
    }

    public static Intent createEventDetailIntent(String sectionId, List<GBItem> items, int index, Context context) {
        return createDetailIntent(sectionId, items, index, context);
    }

    public static Intent createMapDetailIntent(String sectionId, List<GBItem> items, int index, Context context) {
        return createDetailIntent(sectionId, items, index, context);
    }

    /** A sound's detail; the section's service, index and the widget it was picked in go along. */
    public static Intent createSoundDetailIntent(String sectionId, List<GBItem> items, int index, Context context,
                                                 SettingsConstants.Service sectionService, int sectionIndex, String widgetId) {
        // Starts from the common detail intent, then adds the extras only sounds carry.
        Intent intent = createDetailIntent(sectionId, items, index, context);
        intent.putExtra("sectionService", sectionService);
        intent.putExtra("sectionIndex", sectionIndex);
        intent.putExtra("widgetId", widgetId);
        return intent;
    }

    private static Intent createDetailIntent(String sectionId, List<GBItem> items, int index, Context context) {
        Intent intent = new Intent(context, ItemDetailActivity.class);
        intent.putExtra("sectionId", sectionId);
        // Copying into a new ArrayList gives a Serializable list whatever List was passed, and
        // later changes to the caller's list don't reach the extra.
        intent.putExtra(ItemDetailActivity.EXTRA_ITEMS, new ArrayList<>(items));
        intent.putExtra(ItemDetailActivity.EXTRA_INDEX, index);
        return intent;
    }
}
