package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.util.TypedValue;

import com.obvizo.v2.R;
import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.List;

/**
 * Helpers of the widget loaders.
 */
public class WidgetUtils {

    /**
     * Height of a widget that fills the screen above the bottom tab bar: the whole height when it
     * starts under the navigation bar, the height below the bar otherwise.
     */
    public static int getHeightForFullScreenWidget(Context context, boolean underNavbar) {
        // Example: with heightPixels 2000 and a tab bar of 168, the widget is 1832 tall under the
        // navigation bar, or 1664 below a bar of 168.
        int height = context.getResources().getDisplayMetrics().heightPixels
                - context.getResources().getDimensionPixelSize(R.dimen.browsing_tabbar_bottom_height);
        if (!underNavbar) {
            TypedValue value = new TypedValue();
            // When the theme has no actionBarSize, the height is 56 dp; at density 3 that is 168
            // px.
            int navbarHeight = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
                    ? TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics())
                    : Math.round(56 * context.getResources().getDisplayMetrics().density);
            height -= navbarHeight;
        }
        return height;
    }

    /**
     * True when the widget's items already hold a banner whose cells show these items, in this
     * order (so that nothing needs rebuilding).
     */
    public static boolean areGBItemsTheSameAsGBWidgetBannerItemList(List<? extends GBItem> items, List<GBWidgetItem> widgetItems) {
        if (items == null || widgetItems == null) {
            return false;
        }
        // Only the first banner item decides the result; any later banners are not checked.
        for (GBWidgetItem widgetItem : widgetItems) {
            if (widgetItem instanceof GBWidgetBannerItem) {
                List<GBWidgetItem> cells = ((GBWidgetBannerItem) widgetItem).getWidgetItemsList();
                if (cells.size() != items.size()) {
                    return false;
                }
                for (int i = 0; i < items.size(); i++) {
                    // A null item or id makes the lists differ. An empty item list matches a
                    // banner with no cells.
                    String id = items.get(i) != null ? items.get(i).id : null;
                    if (id == null || !id.equals(cells.get(i).getId())) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
