package com.obvizo.v2.core.widgets.content.podcast.loaders;

import android.content.Context;

import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.widgets.WidgetLoaderContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader of a sounds widget: it keeps the sounds loaded as the widget's playlist, which the
 * widget's cells play one after the other.
 */
public abstract class WidgetLoaderPodcastBase extends WidgetLoaderContent {

    private final List<GBSound> mPlaylist = new ArrayList<>();

    public WidgetLoaderPodcastBase(Context context, String widgetId, WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    /** The widget's sounds, in order. */
    public List<GBSound> getWidgetPlaylist() {
        // A copy, so callers cannot change the loader's playlist.
        return new ArrayList<>(mPlaylist);
    }

    /** Keeps the sounds of the list as the widget's playlist; subclasses then make their cells. */
    @Override
    public void createGBWidgetItemsFromDataList(List<GBItem> itemsList) {
        // Cleared first so each build replaces the playlist instead of adding to it. A null list
        // leaves it empty, and items that are not sounds are left out.
        mPlaylist.clear();
        if (itemsList != null) {
            for (GBItem item : itemsList) {
                if (item instanceof GBSound) {
                    mPlaylist.add((GBSound) item);
                }
            }
        }
    }
}
