/*
 * Binds a promo banner widget into a recycler list. getViewCell creates a bare WPromoCell,
 * getUIParameters reads the group's settings into a PromoCellUIparams, and initCell applies them
 * to the cell: initUI, then margins, title visibility, the background image, the button's click
 * handler and the corners. The widget item's group id keys every settings lookup, both when the
 * parameters are built and when the button is tapped.
 */
package com.obvizo.v2.commerce.core.widgets.promo.indicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.core.widgets.promo.views.WPromoCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetPromoBannerIndicator extends WidgetBaseIndicator {
    public GBWidgetPromoBannerIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WPromoCell(context);
    }

    @Override
    public void initCell(final GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParams) {
        // Both casts rely on the cell coming from getViewCell and the parameters from
        // getUIParameters; any other types throw ClassCastException.
        final WPromoCell.PromoCellUIparams params = (WPromoCell.PromoCellUIparams)uiParams;
        final WPromoCell cell = (WPromoCell)holder.itemView;

        cell.initUI(params);
        manageMargins(cell, uiParams, 0, 1, false);
        if(Utils.isStringValid(params.mTitle))
            cell.getTitleTextView().setVisibility(View.VISIBLE);
        else
            cell.getTitleTextView().setVisibility(View.GONE);

        GBSettingsImage backgroundImage = params.backgroundImage;
        // The background view is made visible and given the image only when an image exists and is
        // valid; otherwise its visibility is not changed here.
        if(backgroundImage != null && backgroundImage.isValid()) {
            cell.getViewBackgroundImage().setVisibility(View.VISIBLE);
            cell.getViewBackgroundImage().setGBSettingsImage(params.backgroundImage, true, params.heightBasedOnImage);
        }
        if(params.actionButtonDisplay) {
            cell.getViewButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read from settings when the button is tapped, not when the cell
                    // is bound. The loader's item listener opens the same link only when the
                    // button is off, so the two click paths do not overlap.
                    GBLinkNavigationElement settingLink = new GBLinkNavigationElement(WidgetsSettings.getGbsettingsWidgetsPromobanner(widgetItem.getGroupId()));
                    GBLinkNavigationController.openLinkNavigation(cell.getContext(), settingLink.getLink(), false);
                }
            });
        }
        manageWidgetCorners(cell, uiParams);
    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        return (new WPromoCell.PromoCellUIparams()).generateWidgetParameters(sectionId, widgetItem.getGroupId());
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }
}
