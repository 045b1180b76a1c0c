package com.obvizo.v2.core.common.indicators.universal;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper;
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * Indicator of a universal cell: its item (a GBCellConfigItem, or a widget's GBWidgetItem) carries
 * the cell's data, its UI parameters, its click and its place in the list; the indicator styles the
 * cell once (initUI) and, on each display, binds the click and spaces the cell by the item's
 * indicator helper (a list's or a widget's, vertical or horizontal).
 */
@SuppressWarnings("rawtypes")
public abstract class UniversalIndicator<T extends GBCellConfigItem, U extends UniversalUIParameters, V extends UniversalCell<U>>
        extends GBRecyclerViewIndicator<V, T, U> {

    protected T cellConfigItem;

    public UniversalIndicator(T cellConfigItem) {
        super(cellConfigItem);
        this.cellConfigItem = cellConfigItem;
        // A widget item sets the cell's width from its span.
        if (cellConfigItem instanceof GBWidgetItem) {
            setViewWidth(((GBWidgetItem) cellConfigItem).getSpanWidth());
        }
    }

    @Override
    public void initCell(GBRecyclerViewHolder<V> holder, U uiParameters) {
        if (holder != null && holder.getView() != null) {
            holder.getView().initUI(uiParameters);
        }
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<V> holder, GBBaseRecyclerAdapter adapter, U uiParameters, int position, int column) {
        if (holder == null || holder.getView() == null) {
            return;
        }
        V cell = holder.getView();
        // When the item has no click listener, the cell's current listener is left as it was.
        if (cellConfigItem.getClickListener() != null) {
            cell.setOnClickListener(cellConfigItem.getClickListener());
        }
        // Without a helper of this type on the item, the default one spaces the cell as in a
        // vertical list, with no widget margins.
        GBUniversalIndicatorHelper helper = cellConfigItem.getUniversalIndicatorHelper() instanceof GBUniversalIndicatorHelper
                ? (GBUniversalIndicatorHelper) cellConfigItem.getUniversalIndicatorHelper()
                : new GBUniversalIndicatorHelper();
        helper.applyDecorations(cell, cellConfigItem, uiParameters);
    }

    @SuppressWarnings("unchecked")
    @Override
    public U getUIParameters(String sectionId) {
        // Unchecked cast: the item's parameters must be of type U, or the caller fails when it
        // uses them.
        return (U) cellConfigItem.getUniversalUIParameters();
    }
}
