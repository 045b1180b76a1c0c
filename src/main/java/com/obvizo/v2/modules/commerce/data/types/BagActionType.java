package com.obvizo.v2.modules.commerce.data.types;

/**
 * What a bag request does to the bag, for the stats.
 */
public enum BagActionType {
    /**
     * This is the only value. trackCartEvent takes it as its action type.
     */
    ADD
}
