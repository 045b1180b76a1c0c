/*
 * Widget item holding one sound as its data plus the list of sounds it plays among, both set
 * through the builder.
 */
package com.obvizo.v2.core.widgets.content.podcast.data;

import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.widgets.GBWidgetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget cell showing a sound of the widget's playlist.
 */
public class GBWidgetPodcast extends GBWidgetItem {

    /**
     * Empty until the builder sets it. getPlaylist hands out this list itself, so a caller's
     * changes show in the item.
     */
    private List<GBSound> playlist = new ArrayList<>();

    protected GBWidgetPodcast() {
    }

    public GBSound getGBSound() {
        return (GBSound) _gbData;
    }

    public List<GBSound> getPlaylist() {
        return playlist;
    }

    public static class Builder extends GBWidgetItem.BaseBuilder<Builder, GBWidgetPodcast> {

        public Builder(String groupId, int cellType) {
            super(new GBWidgetPodcast(), groupId, cellType);
        }

        public Builder setGBSound(GBSound sound) {
            return setGBData(sound);
        }

        public Builder setPlaylist(List<GBSound> playlist) {
            // Copies the list, so later changes to the caller's list do not reach the item; a null
            // list throws NullPointerException.
            getCellConfigItem().playlist = new ArrayList<>(playlist);
            return this;
        }
    }
}
