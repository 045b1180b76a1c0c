package com.obvizo.v2.core.data.models;

/**
 * One of the settings' icons, by name (e.g. "close", "search"), in a color.
 */
public class GBIcon {

    private final String name;
    private final int color;

    /**
     * Name and color are fixed at construction.
     */
    public GBIcon(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }
}
