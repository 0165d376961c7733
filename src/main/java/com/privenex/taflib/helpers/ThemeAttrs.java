/*
 * Resolves one attribute of the context's current theme into a color or a resource id.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeAttrs {
    public static int getThemeColor(Context context, int attrId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attrId});
        // Index 0 is the only attribute requested. If it is unset, 0 is returned, and the
        // TypedArray is recycled before returning.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    public static int getThemeResourceId(Context context, int attrId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attrId});
        int id = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return id;
    }
}
