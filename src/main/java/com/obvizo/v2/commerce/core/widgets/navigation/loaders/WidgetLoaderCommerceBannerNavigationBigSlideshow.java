/*
 * Turns a widget's configured navigation elements into one full-screen slideshow. Each element
 * becomes a list-navigation item, and clicking it opens that element's link. All of those items
 * are wrapped in a single banner item that pages horizontally, shows a page indicator and may
 * auto-scroll. buildGBWidgetItems replaces mWidgetItems and then calls notifyDataRefreshed. The
 * overrides allow a header, turn off the global background and drop the header's top border.
 */
package com.obvizo.v2.commerce.core.widgets.navigation.loaders;

import android.content.Context;
import android.view.View;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetLoaderNavigation;
import com.obvizo.v2.core.widgets.WidgetUtils;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoaderCommerceBannerNavigationBigSlideshow extends WidgetLoaderNavigation {

    public WidgetLoaderCommerceBannerNavigationBigSlideshow(Context context, String widgetID, WidgetLoader.WidgetLoaderListener listener) {
        super(context, widgetID, listener);

    }

    @Override
    public void buildGBWidgetItems() {

        final List<GBLinkNavigationElement> elements = WidgetsSettings.getGbsettingsWidgetsElements(mWidgetId);

        // Clearing first keeps a second build from leaving the previous banner beside the new one.
        mWidgetItems.clear();
        mHeaderOnlyVerticalMargins = true;

        List<GBWidgetItem> widgetItems = new ArrayList<>();
        // The index sets the borders and the id. With three elements, item "0" gets only a top
        // border, item "2" gets only a bottom border and item "1" gets neither. A single element
        // gets both.
        for (int i=0; i<elements.size();i++) {
            // The element is final because the anonymous click listener captures it, so each item
            // opens its own element's link.
            final GBLinkNavigationElement gbLinkNavigation = elements.get(i);
            GBWidgetListNavigation listNavigationItem = new GBWidgetListNavigation.Builder(mWidgetId, 94)
                    .setGBLinkNavigation(gbLinkNavigation)
                    .setSpanWidth(1)
                    .setParentGroupSectionId(mParentSectionWidgetId)
                    .setShowBorderBottom(i == elements.size() - 1)
                    .setShowBorderTop(i == 0)
                    .setId(String.valueOf(i))
                    .setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GBLinkNavigationController.openLinkNavigation(mContext, gbLinkNavigation.getLink(), false);
                        }
                    })
                    .build();
                widgetItems.add(listNavigationItem);
        }

        // With no elements, no banner is added and mWidgetItems stays empty, but listeners are
        // still notified below.
        if (!widgetItems.isEmpty()) {
            GBWidgetBannerItem bannerItem = new GBWidgetBannerItem.Builder(mWidgetId, 20)
                    .setWidgetItemsList(widgetItems)
                    .setDisplayPagerIndicator(true)
                    .setOnlyVerticalMargin(false)
                    .setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT)
                    .setEnablePagerImmersiveFeedback(true)
                    .setWidgetHeight(WidgetUtils.getHeightForFullScreenWidget(mContext,isUnderNavbarEnabled(0))) // Full screen widget height
                    .setId(mWidgetId + "_BANNER")
                    .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .setShouldApplyMarginTop(!allowHeader() || !WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId))
                    .setShouldApplyMarginBottom(true)
                    .setShouldApplyBottomCorners(true)
                    .setShouldApplyTopCorners(true)
                    .setShouldApplyRightCorners(true)
                    .setShouldApplyLeftCorners(true)
                    .setAutoScrollAuthorized(true)
                    .setShouldBeginUnderNavbar(isUnderNavbarEnabled(0))
                    .build();

            mWidgetItems.add(bannerItem);
        }


        notifyDataRefreshed();
    }

    @Override
    protected boolean allowHeader() {
        return true;
    }

    @Override
    protected boolean isSupportingGlobalBackground() {
        return false;
    }

    @Override
    protected boolean applyTopBorderToHeader() {
        return false;
    }

}
