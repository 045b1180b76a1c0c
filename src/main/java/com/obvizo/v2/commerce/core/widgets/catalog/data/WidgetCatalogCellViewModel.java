package com.obvizo.v2.commerce.core.widgets.catalog.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the product cells of one catalog widget (keyed by the widget id): the height of the
 * tallest cell's infos, so that every cell of the widget takes that height.
 */
public class WidgetCatalogCellViewModel extends ViewModel {

    private final MutableLiveData<Integer> mCellHeight = new MutableLiveData<>(0);

    /** Keeps the height when it is the tallest reported so far. */
    public void setCellHeight(int height) {
        // The height only grows: reports of 120 then 90 keep 120. setValue must be called on the
        // main thread.
        if (height > getCellHeight()) {
            mCellHeight.setValue(height);
        }
    }

    public int getCellHeight() {
        Integer height = mCellHeight.getValue();
        // Falls back to 0, the initial value, if no height is held.
        return height != null ? height : 0;
    }

    public LiveData<Integer> getCellHeightLiveData() {
        return mCellHeight;
    }
}
