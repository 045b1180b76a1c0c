/*
 * Binds one navigation item to a banner slideshow cell in a big or small variant. getViewCell
 * creates the cell, and initCell styles it from parameters built by getUIParameters for the item's
 * group. refreshCell fills in the title and description, and when the link names a section it sets
 * that section's collection image as the background. When the link enables a button, it shows one
 * wired to the item's click listener. The TypeView chosen at construction only affects text line
 * limits.
 */
package com.obvizo.v2.commerce.core.widgets.navigation.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.core.widgets.navigation.views.WCommerceBannerNavigationSlideshowCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;
import com.obvizo.v2.data.Settings;

public class GBWidgetCommerceBannerNavigationSlideshowIndicator extends WidgetBaseIndicator {

    private TypeView typeView;
    /**
     * Selects the slide variant that refreshCell uses when setting text line limits.
     */
    public enum TypeView {
        BIG_SLIDE,
        SMALL_SLIDE;
    }

    public GBWidgetCommerceBannerNavigationSlideshowIndicator(GBWidgetItem gbWidgetItem, TypeView type) {
        super(gbWidgetItem);
        typeView = type;
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WCommerceBannerNavigationSlideshowCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder holder, CommonListCellBaseUIParameters uiInfos) {
        WCommerceBannerNavigationSlideshowCell cell = (WCommerceBannerNavigationSlideshowCell) holder.itemView;
        cell.initUI((WidgetCommonBaseUIParameters)uiInfos);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int column) {
        super.refreshCell(holder,adapter,uiParameters,position,column);

        final WCommerceBannerNavigationSlideshowCell cell = (WCommerceBannerNavigationSlideshowCell) holder.itemView;

        cell.getViewTextTitle().setText(getObjectData().getGbLinkNavigation().getTitle());
        cell.getViewTextDescription().setText(getObjectData().getGbLinkNavigation().getDescription());
        // A null description hides the text view; otherwise it is shown again, since the cell
        // may be recycled.
        if (getObjectData().getGbLinkNavigation().getDescription() == null)
            cell.getViewTextDescription().setVisibility(View.GONE);
        else
            cell.getViewTextDescription().setVisibility(View.VISIBLE);

        // The background needs a link with a valid section id, because the image is looked up by
        // that id; otherwise the view becomes INVISIBLE, which keeps its space in the layout
        // instead of collapsing it.
        if(getObjectData().getGbLinkNavigation().getLink() != null && Utils.isStringValid(getObjectData().getGbLinkNavigation().getLink().getSectionid())) {
            cell.getViewImageBackground().setGBSettingsImage(Settings.getGbsettingsSectionsCollectionimage(getObjectData().getGbLinkNavigation().getLink().getSectionid()), false);
            cell.getViewImageBackground().setVisibility(View.VISIBLE);
        } else {
            cell.getViewImageBackground().setVisibility(View.INVISIBLE);
        }
        // Each branch sets visibility explicitly, so a recycled cell does not keep the button
        // state of a previous item.
        if (getObjectData().getGbLinkNavigation().isButtonEnabled()) {
            cell.getViewButton().setVisibility(View.VISIBLE);
            cell.getViewButton().setText(getObjectData().getGbLinkNavigation().getButtonTitle());
            // The button triggers the item's own click listener, so pressing it behaves like the
            // navigation set on the item.
            cell.getViewButton().setOnClickListener(getObjectData().getClickListener());
        } else {
            cell.getViewButton().setVisibility(View.GONE);
        }

        // Only BIG_SLIDE changes the limits, letting the title wrap to four lines and the
        // description to three.
        if (typeView == TypeView.BIG_SLIDE) {
            cell.getViewTextTitle().setMaxLines(4);
            cell.getViewTextDescription().setMaxLines(3);
        }
    }

    @Override
    public WCommerceBannerNavigationSlideshowCell.WCommerceBannerNavigationSlideshowUIParameters getUIParameters(String sectionId) {
        return new WCommerceBannerNavigationSlideshowCell.WCommerceBannerNavigationSlideshowUIParameters().generateWidgetParameters(sectionId,getObjectData().getGroupId());
    }

    @Override
    public GBWidgetListNavigation getObjectData() {
        return (GBWidgetListNavigation) super.getObjectData();
    }
}
