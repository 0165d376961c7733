package com.privenex.taflib.types;

import android.graphics.PointF;

/**
 * Mutable float width and height. PointF conversions map x to width and y to height.
 */
public class DimensionF {
    public float width;
    public float height;

    public DimensionF() {
        width = 0;
        height = 0;
    }

    public DimensionF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public DimensionF(PointF point) {
        width = point.x;
        height = point.y;
    }

    public DimensionF(DimensionF dimension) {
        width = dimension.width;
        height = dimension.height;
    }

    /**
     * compare this dimension with the specified dimension
     *
     * @param dimension
     * @return true if both dimensions are identical
     */
    public boolean equals(DimensionF dimension) {
        // Overload, not an override of Object.equals, so collections do not use it. It compares
        // floats exactly and throws on null.
        return (this.width == dimension.width && this.height == dimension.height);
    }

    /**
     * copy the dimension from a point
     *
     * @param point source Point object
     */
    public void importFrom(PointF point) {
        width = point.x;
        height = point.y;
    }

    public PointF toPoint() {
        return new PointF(width, height);
    }
}
