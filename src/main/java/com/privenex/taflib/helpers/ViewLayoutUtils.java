/*
 * Walks and adjusts view trees. It forces right-to-left direction for Arabic, reads a view's
 * window position, detaches drawable callbacks before a tree is dropped, and resizes a view inside
 * its parent. The tree walks recurse through ViewGroup children. For list views, the views the
 * list holds and recycles are released rather than only its visible children.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class ViewLayoutUtils {
    public static final int DEFAULT_VALUE = 0;
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static void setRtlLayoutDirection(Context context, View view){
        Resources resources= context.getResources();

        if (resources == null)
            return;

        // Only the language is checked, so ar, ar-EG and ar-SA all match, while other
        // right-to-left languages keep their direction.
        String languageCode = resources.getConfiguration().locale.getLanguage();
        if (languageCode.equals("ar")) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            if (view instanceof ViewGroup) {
                ViewGroup layout = (ViewGroup)view;
                int childCount = layout.getChildCount();
                for (int i=0; i <childCount; i++) {
                    View child = layout.getChildAt(i);
                    // Recursing sets the nested group's own direction first, then its children's.
                    if (child instanceof  ViewGroup) {
                        setRtlLayoutDirection(context, child);
                    } else {
                        child.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                }
            }
        }
    }

    public static Point getWindowLocation(View view){
        int[] location = new int[2];
        // Coordinates are relative to the window, not the screen, so inside a dialog they differ
        // from screen coordinates by the window's offset.
        view.getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    public static void releaseViewTree(View view ){
        if (view == null)
            return;


        if (view.getBackground() != null){
            // Clearing the callback drops the drawable's reference back to this view, so a
            // drawable still held elsewhere no longer keeps the view alive.
            view.getBackground().setCallback(null);
        }

        if (view instanceof ImageView){

            if (((ImageView)view).getDrawable() != null){
                ((ImageView)view).getDrawable().setCallback(null);
            }
        }

        if (view instanceof ViewGroup){
            if (view instanceof AbsListView){
                // reclaimViews moves the list's current children and its recycled scrap views into
                // this list, so off-screen views are released too.
                List<View> reclamedViews = new LinkedList<View>();
                ((AbsListView) view).reclaimViews(reclamedViews);
                for (View v: reclamedViews) {
                    releaseViewTree(v);
                }
            } else {
                for (int i=0; i<((ViewGroup)view).getChildCount(); i++){
                    releaseViewTree(((ViewGroup)view).getChildAt(i));
                }
            }
        }
    }

    public static void growViewSize(View v, int growX, int growY, int minSize){
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Sizes change in pixels; for example, width 100 with growX -30 and minSize 80 gives 70,
        // raised to 80. MATCH_PARENT (-1) or WRAP_CONTENT (-2) is treated as a number here, so
        // growth turns it into a fixed size.
        lp.width+= growX;
        lp.height+= growY;

        if (lp.width < minSize)
            lp.width = minSize;
        if (lp.height < minSize)
            lp.height = minSize;

        // The parent must be a non-null ViewGroup. updateViewLayout applies the changed params and
        // requests a new layout.
        ViewGroup parent = (ViewGroup)v.getParent();
        parent.updateViewLayout(v, lp);
    }

}
