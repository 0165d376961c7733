/*
 * Mutable integer point that converts to and from the platform Point and a text form such as
 * 12x34.
 */
package com.privenex.taflib.types;

import android.graphics.Point;

import com.privenex.taflib.helpers.LangHelper;

public class Point2 {
    public int x, y;
    public static String PARSE_SEPARATOR = "x";

    public Point2() {
        x = 0;
        y = 0;
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point2(Point p) {
        this.x = p.x;
        this.y = p.y;
    }

    public Point2(Point2 p) {
        this.x = p.x;
        this.y = p.y;
    }

    static public Point2 fromString(String formatted) {
        return parse(formatted, PARSE_SEPARATOR);
    }

    /**
     * String.split treats the separator as a regular expression. "12x34" gives (12, 34), fewer
     * than two parts returns null, and any parts after the second are ignored.
     */
    static public Point2 parse(String formatted, String separator) {
        String[] parts = formatted.split(separator);
        if (parts.length < 2) {
            return null;
        }

        String sx = parts[0];
        String sy = parts[1];

        int x = LangHelper.toInt(sx);
        int y = LangHelper.toInt(sy);

        return new Point2(x, y);
    }

    public boolean equals(Point2 point) {
        return (this.x == point.x && this.y == point.y);
    }

    public void from(Point point) {
        this.x = point.x;
        this.y = point.y;
    }

    public boolean isZero() {
        return (x == 0 && y == 0);
    }

    public Point toPoint() {
        return new Point(x, y);
    }

    public String toString() {
        // Always writes a literal x, so the text round-trips through fromString only while
        // PARSE_SEPARATOR is x.
        return "" + x + "x" + y;
    }
}
