/*
 * Static lookups of a drawable, string or color by resource id. When the context has no Resources,
 * each returns a fallback: null, an empty string or 0.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class DrawableHelper {


    /**
     * The result is null both when Resources is missing and when the drawable itself is null.
     */
    public static Drawable getDrawable(Context context, int ressId) {
        Drawable drawable = null;
        Resources res = context.getResources();
        if (res != null) {
            drawable = res.getDrawable(ressId);
        }
        return drawable;
    }

    public static String getString(Context context, int ressId) {
        String result = "";
        Resources res = context.getResources();
        if (res != null) {
            result = res.getString(ressId);
        }
        return result;
    }

    /**
     * A return of 0 can mean a missing Resources object or a resource whose color is 0.
     */
    public static int getColor(Context context, int ressId) {
        int result = 0;
        Resources res = context.getResources();
        if (res != null) {
            result = res.getColor(ressId);
        }
        return result;
    }

}
