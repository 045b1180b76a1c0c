package com.obvizo.gbuikit.styles;

/**
 * A color of the toolkit, as an ARGB int.
 */
public class GBUIColor {

    private final int color;

    public GBUIColor(int color) {
        this.color = color;
    }

    /**
     * Returns the packed ARGB value as given; alpha is its top byte.
     */
    public int toInt() {
        return color;
    }
}
