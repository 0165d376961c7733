/*
 * A ViewPager whose swipe paging can be switched off with setSwipe.
 */
package com.privenex.taflib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
 
    public boolean swipeEnabled;
 
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.swipeEnabled = true;
    }
 
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, it returns false, so the pager never takes the gesture away from
        // the touched child.
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
 
        return false;
    }
    
    public void setSwipe(boolean enabled) {
        this.swipeEnabled=enabled;
    }
}
