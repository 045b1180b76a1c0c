/*
 * Carries the list orientation chosen through a Builder into an immutable config, which
 * GBRecyclerView reads through the adapter to build its layout manager.
 */
package com.obvizo.recyclerindicator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Options of a {@link GBBaseRecyclerAdapter}'s list: the orientation of its layout manager.
 */
public class GBBaseAdapterConfigs {

    private final int mLayoutManagerOrientation;

    private GBBaseAdapterConfigs(Builder builder) {
        mLayoutManagerOrientation = builder.mLayoutManagerOrientation;
    }

    public int getLayoutManagerOrientation() {
        return mLayoutManagerOrientation;
    }

    public static class Builder {

        /**
         * Vertical unless set; the value is not checked here, and the layout managers accept only
         * RecyclerView.HORIZONTAL or VERTICAL.
         */
        private int mLayoutManagerOrientation = RecyclerView.VERTICAL;

        public Builder() {
        }

        public Builder setLayoutManagerOrientation(int orientation) {
            mLayoutManagerOrientation = orientation;
            return this;
        }

        public GBBaseAdapterConfigs build() {
            return new GBBaseAdapterConfigs(this);
        }
    }
}
