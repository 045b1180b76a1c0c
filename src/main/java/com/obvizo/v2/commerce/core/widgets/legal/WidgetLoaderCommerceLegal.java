/*
 * Builds the item list for a legal-links widget from its settings. selfInit reads the item count,
 * and buildGBWidgetItems turns each configured link element into a GBWidgetListNavigation whose
 * flags describe its position in the list and whose click opens the link. Once the list is
 * rebuilt, notifyDataRefreshed tells the base loader that the items changed.
 */
package com.obvizo.v2.commerce.core.widgets.legal;

import android.content.Context;
import android.view.View;

import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;

import java.util.List;

public class WidgetLoaderCommerceLegal extends WidgetLoader {

    public WidgetLoaderCommerceLegal(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    @Override
    public void selfInit() {
        mNbItems = WidgetsSettings.getGbsettingsWidgetsNbitems(mWidgetId);
    }

    @Override
    public void buildGBWidgetItems() {
        final List<GBLinkNavigationElement> elements =
                WidgetsSettings.getGbsettingsWidgetsElements(mWidgetId);

        // Clearing first means a repeated build replaces the rows instead of appending duplicates
        // after the old ones.
        mWidgetItems.clear();

        for (int i = 0; i < elements.size(); i++) {
            final GBLinkNavigationElement linkNavigationElement = elements.get(i);

            // Position flags: with three elements, index 0 gets top margin, border and corners,
            // index 2 gets the bottom ones plus the last-item flag, and index 1 gets neither; a
            // single element gets both sets; left and right corners apply to every row.
            mWidgetItems.add(
                    (GBWidgetItem) new GBWidgetListNavigation.Builder(mWidgetId, 77)
                            .setGBLinkNavigation(linkNavigationElement)
                            .setParentGroupSectionId(mParentSectionWidgetId)

                            .setIsLastItem(i == elements.size() - 1)

                            .setShouldApplyMarginTop(i == 0)
                            .setShouldApplyMarginBottom(i == elements.size() - 1)
                            .setShowBorderTop(i == 0)
                            .setShowBorderBottom(i == elements.size() - 1)
                            .setShouldApplyLeftCorners(true)
                            .setShouldApplyRightCorners(true)
                            .setShouldApplyTopCorners(i == 0)
                            .setShouldApplyBottomCorners(i == elements.size() - 1)
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The element is captured per loop iteration, so each row
                                    // opens its own link rather than the last one built.
                                    GBLinkNavigationController.openLinkNavigation(mContext, linkNavigationElement.getLink(), false);
                                }
                            })
                            .build()
            );
        }

        // Called even when the settings hold no elements, which leaves the widget with no rows.
        notifyDataRefreshed();
    }

    @Override
    protected boolean applyTopBorderToHeader() {
        return true;
    }

    @Override
    protected boolean isSupportingGlobalBackground() {
        return false;
    }
}
