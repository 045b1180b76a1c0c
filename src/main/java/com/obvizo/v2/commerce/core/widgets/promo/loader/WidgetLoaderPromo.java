/*
 * Builds the single navigation item behind a promo banner widget from the widget's settings, then
 * tells the listener the data changed. The loader turns off the global background and the header's
 * top border, and asks for margins and corners on every side of the item.
 */
package com.obvizo.v2.commerce.core.widgets.promo.loader;

import android.content.Context;
import android.view.View;

import com.obvizo.v2.commerce.core.widgets.promo.GBWidgetPromoNavigation;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class WidgetLoaderPromo extends WidgetLoader {
    public WidgetLoaderPromo(Context context, String groupId, WidgetLoaderListener widgetLoaderListener) {
        super(context, groupId, widgetLoaderListener);
    }

    @Override
    protected boolean isSupportingGlobalBackground() {
        return false;
    }

    @Override
    protected boolean applyTopBorderToHeader() {
        return false;
    }

    @Override
    public void selfInit() {}

    @Override
    public void buildGBWidgetItems() {
        // Clearing first keeps repeated builds from stacking duplicate items.
        mWidgetItems.clear();

        // The button setting is read once per build and captured by the listener, so a later
        // change to it needs a rebuild to take effect.
        final boolean isButtonEnabled = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(mWidgetId);
        final GBLinkNavigationElement settingLink = new GBLinkNavigationElement(WidgetsSettings.getGbsettingsWidgetsPromobanner(mWidgetId));
        mWidgetItems.add(new GBWidgetPromoNavigation.Builder(mWidgetId, 88)
                .setGBLinkNavigation(settingLink)
                .setParentGroupSectionId(mParentSectionWidgetId)
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the item opens the link only when the action button is hidden;
                        // with the button shown, the indicator wires the same link to the button
                        // instead.
                        if(!isButtonEnabled)
                            GBLinkNavigationController.openLinkNavigation(mContext, settingLink.getLink(), false);
                    }
                })
                .setShouldApplyMarginTop(true)
                .setShouldApplyMarginBottom(true)
                .setShouldApplyLeftCorners(true)
                .setShouldApplyRightCorners(true)
                .setShouldApplyBottomCorners(true)
                .setShouldApplyTopCorners(true)
                .build());
        notifyDataRefreshed();
    }
}
