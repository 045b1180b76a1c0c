package com.obvizo.v2.core.widgets;

import android.content.Context;

import com.obvizo.v2.core.common.content.ContentFeedLoader;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader of a content widget: the first items of the widget's content section (its "sectionId"),
 * handed to createGBWidgetItemsFromDataList.
 */
public abstract class WidgetLoaderContent extends WidgetLoader implements ContentFeedLoader.Listener {

    /** Items asked for when the widget is not limited to its number of items. */
    private static final int PAGE_SIZE = 20;

    public WidgetLoaderContent(Context context, String widgetId, WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    /** Makes the widget's cells from the items of its section. */
    public abstract void createGBWidgetItemsFromDataList(List<GBItem> itemsList);

    /** True when only the widget's number of items is loaded (else a page, e.g. for a playlist). */
    protected boolean hasLimitedWidgetItems() {
        return false;
    }

    @Override
    public void selfInit() {
        // Re-read on every load, so a change in the settings takes effect.
        mNbItems = WidgetsSettings.getGbsettingsWidgetsNbitems(mWidgetId);
    }

    @Override
    public void buildGBWidgetItems() {
        String sectionId = WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId);
        // With no section, an empty list is still passed on, so the subclass still ends with
        // notifyDataRefreshed.
        if (!Utils.isStringValid(sectionId)) {
            createGBWidgetItemsFromDataList(new ArrayList<GBItem>());
            return;
        }
        // Always page 1. Example: with nbItems 6 it asks for 6 items when limited and for 20
        // otherwise; with 30 it asks for 30 either way.
        ContentFeedLoader.load(sectionId, 1, hasLimitedWidgetItems() ? mNbItems : Math.max(mNbItems, PAGE_SIZE), this);
    }

    @Override
    public void onItemsLoaded(List<GBItem> items, int nextPage) {
        // A copy, so the subclass may change the list without touching the loader's.
        createGBWidgetItemsFromDataList(new ArrayList<>(items));
    }

    @Override
    public void onItemsNotLoaded() {
        // A failed load shows the cells the loader already has, if any.
        notifyDataRefreshed();
    }
}
