package com.obvizo.v2.core.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the cells (GBWidgetItem) of one widget of the settings: selfInit reads its settings,
 * buildGBWidgetItems makes its cells (from the settings, or from data that subclasses load) and
 * ends with notifyDataRefreshed, which puts the widget's header first when it has one and tells the
 * listener (the widgets section) to show the cells.
 */
public abstract class WidgetLoader {

    /** Cell type of a widget's header (its title). */
    public static final int HEADER_CELL_TYPE = 1;

    public interface WidgetLoaderListener {
        /** The loader's cells changed: getWidgetItems gives them. */
        void onWidgetItemsRefreshed(WidgetLoader widgetLoader);
    }

    protected Context mContext;
    protected String mWidgetId;
    /** The section the widget is shown in. */
    protected String mParentSectionWidgetId;
    protected WidgetLoaderListener mListener;
    protected final List<GBWidgetItem> mWidgetItems = new ArrayList<>();
    protected int mNbItems;
    /** True when the loader adds its header itself (addHeaderWidgetItem). */
    protected boolean mStandalone;
    /** The header keeps only its vertical margins (the widget's cells space themselves). */
    protected boolean mHeaderOnlyVerticalMargins;
    /** The widget is the first of its section, so it may start under the navigation bar. */
    protected boolean mStartBehindHeaderAllowed;

    private final List<GBWidgetItem> mDisplayedItems = new ArrayList<>();

    /**
     * The number of items is read here already, so it is set even before selfInit runs.
     */
    public WidgetLoader(Context context, String widgetId, WidgetLoaderListener listener) {
        mContext = context;
        mWidgetId = widgetId;
        mListener = listener;
        mNbItems = WidgetsSettings.getGbsettingsWidgetsNbitems(widgetId);
    }

    /** Reads the widget's own settings. */
    public abstract void selfInit();

    /** Makes the widget's cells and ends with notifyDataRefreshed. */
    public abstract void buildGBWidgetItems();

    /** Reads the settings and builds the cells. */
    public void load() {
        // Settings must be read before the cells are built, since building uses them.
        selfInit();
        buildGBWidgetItems();
    }

    public String getWidgetId() {
        return mWidgetId;
    }

    public void setParentSectionWidgetId(String parentSectionWidgetId) {
        mParentSectionWidgetId = parentSectionWidgetId;
    }

    public void setStartBehindHeaderAllowed(boolean allowed) {
        mStartBehindHeaderAllowed = allowed;
    }

    /** The cells to show: the header (when the widget has one and cells) and then the widget's. */
    public List<GBWidgetItem> getWidgetItems() {
        // Returns a copy, so callers cannot change what is displayed. The list is empty until the
        // first notifyDataRefreshed.
        return new ArrayList<>(mDisplayedItems);
    }

    protected void notifyDataRefreshed() {
        // Rebuilt from mWidgetItems every time, so refreshing more than once never adds a second
        // header.
        mDisplayedItems.clear();
        // The header needs all four conditions: the loader is not standalone, headers are allowed,
        // there is at least one cell, and the settings enable it. A widget with no cells shows
        // nothing.
        if (!mStandalone && allowHeader() && !mWidgetItems.isEmpty() && WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)) {
            mDisplayedItems.add(createHeaderItem(true));
        }
        mDisplayedItems.addAll(mWidgetItems);
        if (mListener != null) {
            mListener.onWidgetItemsRefreshed(this);
        }
    }

    /** Adds the widget's header to its cells (loaders that place it themselves). */
    protected void addHeaderWidgetItem(boolean showBorderBottom) {
        // Standalone loaders call this to put the header among their own cells, at the point where
        // they add it.
        mWidgetItems.add(createHeaderItem(showBorderBottom));
    }

    private GBWidgetItem createHeaderItem(boolean showBorderBottom) {
        // The header's id is the widget id plus "_HEADER". It is the first item, takes the top
        // corners, and never begins under the navigation bar.
        return new GBWidgetItem.Builder(mWidgetId, getHeaderType())
                .setId(mWidgetId + "_HEADER")
                .setParentGroupSectionId(mParentSectionWidgetId)
                .setIsFirstItem(true)
                .setShowBorderTop(applyTopBorderToHeader())
                .setShowBorderBottom(showBorderBottom && !mHeaderOnlyVerticalMargins)
                .setShouldApplyMarginTop(true)
                .setShouldApplyPaddingTop(shouldApplyHeaderPaddingTop())
                .setShouldApplyPaddingLeft(shouldApplyHeaderHorizontalsPadding())
                .setShouldApplyPaddingRight(shouldApplyHeaderHorizontalsPadding())
                .setShouldApplyTopCorners(true)
                .setShouldApplyLeftCorners(true)
                .setShouldApplyRightCorners(true)
                .setShouldBeginUnderNavbar(false)
                .build();
    }

    /** Cell type of the widget's header. */
    public int getHeaderType() {
        return HEADER_CELL_TYPE;
    }

    protected boolean allowHeader() {
        return true;
    }

    /** The widget's background is drawn behind all of its cells at once. */
    protected boolean isSupportingGlobalBackground() {
        return true;
    }

    protected boolean applyTopBorderToHeader() {
        return false;
    }

    protected boolean shouldApplyHeaderPaddingTop() {
        return true;
    }

    protected boolean shouldApplyHeaderHorizontalsPadding() {
        return true;
    }

    /** The cell at this index starts under the navigation bar. */
    protected boolean isUnderNavbarEnabled(int index) {
        // Only the first cell can begin under the bar, and only when both the section and the
        // widget's "canStartBehindHeader" allow it.
        return index == 0 && mStartBehindHeaderAllowed && WidgetsSettings.getGbsettingsWidgetsCanStartBehindHeader(mWidgetId);
    }

    /** Opens a screen with the given enter and exit animations. */
    protected void startActivityWithAnim(Intent intent, int enterAnim, int exitAnim) {
        if (intent == null) {
            return;
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
        // The transition is applied only when the context is an Activity, right after
        // startActivity.
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
