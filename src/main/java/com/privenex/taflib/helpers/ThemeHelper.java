/*
 * Reads values from the context's theme. Each getter wraps one attribute id in a one-element
 * array, resolves it with obtainStyledAttributes, reads index 0 and recycles the TypedArray before
 * returning. The getTypedArray variants return the array itself, so the caller must recycle it.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class ThemeHelper {

    public static String TAG = "ThemeHelper";

    static public int getColor(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        // Gives 0 when the attribute is not set in the theme.
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }

    static public float getDimension(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        float dimen = ta.getDimension(0, 0);
        ta.recycle();
        return dimen;
    }

    static public Drawable getDrawable(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        Drawable drawable = ta.getDrawable(0);
        ta.recycle();
        return drawable;
    }

    static public int getResourceId(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        int resourceId = ta.getResourceId(0, 0);
        ta.recycle();
        return resourceId;
    }

    /**
     * Reads attrs from the style resource resId instead of the theme alone; the caller owns the
     * returned array and must recycle it.
     */
    static public TypedArray getTypedArray(Context context, int resId, int[] attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(resId, attrs);
        return ta;
    }

    static public TypedArray getTypedArray(Context context, int[] attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        return ta;
    }
}
