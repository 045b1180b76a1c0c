package com.obvizo.gbuikit.styles;

/**
 * The corner shape of a view: sharp corners, the toolkit's rounded corners, fully round (pill or
 * circle) or a custom radius in dp.
 */
public class GBUIShape {

    public enum ShapeType {
        SHARP, ROUNDED, ROUND, CUSTOM
    }

    /** The radius in dp of a ROUNDED shape. */
    public static final int ROUNDED_RADIUS = 8;

    private ShapeType type;
    /**
     * Stored for every type, but only CUSTOM reads it, in dp. ROUND takes half the shorter side
     * instead.
     */
    private int radius;

    public GBUIShape(ShapeType type) {
        this(type, 0);
    }

    public GBUIShape(ShapeType type, int radius) {
        this.type = type;
        this.radius = radius;
    }

    public ShapeType getType() {
        return type;
    }

    /** The custom radius in dp; only a CUSTOM shape uses it. */
    public int getRadius() {
        return radius;
    }
}
