/*
 * Holds four pixel margins set once in the constructor and never changed, with read-only access
 * and two checks that count only positive values as a margin.
 */
package com.obvizo.v2.core.data.models;

import java.io.Serializable;

/**
 * Margins around a list or a cell, in pixels.
 */
public class GBMargin implements Serializable {

    protected int marginLeft;
    protected int marginTop;
    protected int marginRight;
    protected int marginBottom;

    public GBMargin(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    /**
     * Zero and negative top values both count as no top margin.
     */
    public boolean hasTopMargin() {
        return marginTop > 0;
    }

    /**
     * True if either side is positive; for example, left 0 and right 8 gives true.
     */
    public boolean hasHorizontalMargins() {
        return marginLeft > 0 || marginRight > 0;
    }
}
