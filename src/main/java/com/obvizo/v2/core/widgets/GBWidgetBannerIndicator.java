/*
 * Draws a banner widget item as one cell that hosts a horizontal RecyclerView of the banner's
 * child items. initCell sets the cell up: a new adapter, reverse layout for RTL, the swipe effect
 * and the height. refreshCell then applies margins, borders and corners, reloads the adapter only
 * when its widget id differs from the item's, and updates the pager indicator. The adapter lives
 * in a field between those two calls, so initCell must have run before refreshCell.
 */
package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetBannerCell;

/**
 * Indicator of a banner widget (GBWidgetBannerItem): its cells in a horizontal list, paged one at a
 * time when the banner asks for it, with a pager under them.
 */
@SuppressWarnings("rawtypes")
public class GBWidgetBannerIndicator extends WidgetBaseIndicator {

    /**
     * Created in initCell and read in refreshCell. It carries the id of the widget whose items it
     * currently shows.
     */
    private WidgetBannerRecyclerViewAdapter mAdapter;

    public GBWidgetBannerIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
    }

    @Override
    public GBWidgetBannerItem getObjectData() {
        return (GBWidgetBannerItem) super.getObjectData();
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WidgetBannerCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParameters) {
        WidgetBannerCell cell = (WidgetBannerCell) holder.itemView;
        cell.initUI((WidgetCommonBaseUIParameters) uiParameters);
        GBBaseAdapterConfigs configs = new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(RecyclerView.HORIZONTAL).build();
        mAdapter = new WidgetBannerRecyclerViewAdapter(cell.getContext(), configs, uiParameters.mSectionId);
        cell.getRecyclerView().setGBAdapter(mAdapter);
        // In RTL the layout is reversed, so the first child item sits at the right edge.
        if (uiParameters.mIsRtl && cell.getRecyclerView().getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) cell.getRecyclerView().getLayoutManager()).setReverseLayout(true);
        }
        cell.getRecyclerView().setSwipeHorizontalEffect(getObjectData().getSwipeHorizontalEffect());
        int height = getObjectData().getWidgetHeight();
        // Only a positive pixel height or WRAP_CONTENT (-2) is applied. Zero and MATCH_PARENT (-1)
        // keep the height the cell already had. For example, 300 gives a 300 px list, and 0 leaves
        // it unchanged.
        if (height > 0 || height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cell.getRecyclerView().getLayoutParams();
            params.height = height;
            cell.getRecyclerView().setLayoutParams(params);
        }
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int column) {
        super.refreshCell(holder, adapter, uiParameters, position, column);
        WidgetBannerCell cell = (WidgetBannerCell) holder.itemView;
        manageMargins(cell, uiParameters, 0, 1, !getObjectData().getOnlyVerticalMargin());
        manageBorders(cell, uiParameters);
        manageWidgetCorners(cell, uiParameters);
        // Items are reloaded and scrolled to the initial position only when the widget id changes.
        // A refresh of the same banner keeps its items and its scroll position. Because this
        // compares against getObjectData().getId(), that id must not be null.
        if (!mAdapter.getCurrentWidgetId().equalsIgnoreCase(getObjectData().getId())) {
            mAdapter.setCurrentWidgetId(getObjectData().getId());
            mAdapter.addListData(getObjectData().getWidgetItemsList(), true);
            cell.getRecyclerView().scrollToPosition(getObjectData().getInitialItemPositionSelection());
        }
        // The pager takes its color from the title font, or from a fixed default color when there
        // is no title font.
        cell.setPagerIndicator(getObjectData().getDisplayPagerIndicator(), mAdapter.getItemCount(), uiParameters.mTitleFont != null ? uiParameters.mTitleFont.getColor() : 0xFF444444);
    }

    /** Each banner holds its own list. */
    @Override
    public boolean isViewAllowedReuse() {
        // Since the adapter is created per cell in initCell and kept in this indicator, a view
        // must not be handed to another banner.
        return false;
    }
}
