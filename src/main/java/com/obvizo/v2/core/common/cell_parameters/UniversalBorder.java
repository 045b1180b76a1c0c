package com.obvizo.v2.core.common.cell_parameters;

/**
 * The border around a universal list or widget: its colour and its size in dp.
 */
public class UniversalBorder {

    /**
     * A colour of 0 or a size of 0 means no border (see hasRootBorder).
     */
    private final int color;
    private final int size;

    public UniversalBorder(int color, int size) {
        this.color = color;
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    /** In dp. */
    public int getSize() {
        return size;
    }
}
