package com.obvizo.recyclerindicator;

/**
 * The look of the cells of one indicator, built once per indicator by
 * {@link GBRecyclerViewIndicator#getUIParameters(String)} and handed to initCell and refreshCell.
 */
public class BaseUIParameters {

    /**
     * The adapter caches one per indicator, and a null one is cached too.
     */
    public BaseUIParameters() {
    }
}
