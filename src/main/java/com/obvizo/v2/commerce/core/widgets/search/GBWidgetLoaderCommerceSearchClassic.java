/*
 * Builds the search widget's item list from widget settings alone. buildGBWidgetItems clears the
 * list, generates the cell params, adds an optional header and then one search item. It then
 * notifies listeners. The overrides decide header padding and borders from the same settings.
 */
package com.obvizo.v2.commerce.core.widgets.search;

import android.content.Context;

import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetLoaderCommerceSearchClassic extends WidgetLoader {


    public GBWidgetLoaderCommerceSearchClassic(Context context, String parentSectionWidgetId, WidgetLoaderListener listener) {
        super(context, parentSectionWidgetId, listener);
        mStandalone = true;
    }

    @Override
    public void selfInit() {
    }

    @Override
    public void buildGBWidgetItems() {
        // Cleared first so repeated builds do not stack duplicate items.
        mWidgetItems.clear();

        boolean gbsettingsWidgetsHeaderEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);

        GBWidgetCommerceSearchClassicCell.CommerceSearchCellUIparams UI = new GBWidgetCommerceSearchClassicCell.CommerceSearchCellUIparams().generateWidgetParameters(mParentSectionWidgetId, mWidgetId);

        // The header goes in before the search item so it appears above it.
        if (gbsettingsWidgetsHeaderEnabled) {
            addHeaderWidgetItem(false);
        }

        // With a header, the item drops its top margin and top border so it joins the header. The
        // bottom margin, bottom border and all four corners always apply.
        mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 86)
                .setWidgetUiParameters(UI)
                .setId(mWidgetId)
                .setSpanWidth(1.f)
                .setParentGroupSectionId(mParentSectionWidgetId)
                .setShouldBeginUnderNavbar(false)
                .setShouldApplyMarginTop(!gbsettingsWidgetsHeaderEnabled)
                .setShouldApplyMarginBottom(true)
                .setShowBorderTop(!gbsettingsWidgetsHeaderEnabled)
                .setShowBorderBottom(true)
                .setShouldApplyBottomCorners(true)
                .setShouldApplyTopCorners(true)
                .setShouldApplyRightCorners(true)
                .setShouldApplyLeftCorners(true)
                .build());
        // Listeners are notified only after the list is complete.
        notifyDataRefreshed();
    }


    @Override
    protected boolean isSupportingGlobalBackground() {
        return false;
    }

    @Override
    protected boolean shouldApplyHeaderPaddingTop() {
        // A colour of 0 counts as unset. Example: with a top margin and all three colours 0 this
        // returns false; with no top margin, or any non-zero colour, it returns true.
        return !WidgetsSettings.getGbsettingsWidgetsMargin(mWidgetId, false).hasTopMargin()
                    || WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(mWidgetId)!=0
                    || WidgetsSettings.getGbsettingsWidgetsBordercolor(mWidgetId)!=0
                    || WidgetsSettings.getGbsettingsWidgetsHeaderBackgroundcolor(mWidgetId)!=0;
    }

    @Override
    protected boolean shouldApplyHeaderHorizontalsPadding() {
        // Uses the same rule as the top padding, but tests horizontal margins.
        return !WidgetsSettings.getGbsettingsWidgetsMargin(mWidgetId, false).hasHorizontalMargins()
                || WidgetsSettings.getGbsettingsWidgetsHeaderBackgroundcolor(mWidgetId)!=0
                || WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(mWidgetId)!=0
                || WidgetsSettings.getGbsettingsWidgetsBordercolor(mWidgetId)!=0;
    }

    @Override
    protected boolean applyTopBorderToHeader() {
        // The header always gets a top border, whatever the settings.
        return true;
    }
}
