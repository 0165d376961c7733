/*
 * Shows a floating cancel target as its own window through WindowManager, sized in dp and centered
 * horizontally near the bottom of the screen. show builds a FrameLayout holding a tinted icon and
 * adds it at the computed spot, hide removes it, and moveTo changes the window position only while
 * it is shown. Switching the hover state with enbleHoverState resizes the icon to the hover size,
 * recenters it on the same point and redraws it in the hover color. show, hide, moveTo and
 * isShowing share mShowMutex, which guards the showing flag, the content view and the layout
 * params.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;

public class CancelOverlay {
    ImageView mIconView;
    View.OnClickListener mOnClickListener;
    boolean mEnableHoverState;
    ViewGroup mContentView;
    Context mContext;
    private WindowManager.LayoutParams mOverlayLayoutParams;
    private volatile boolean mIsShowing = false;
    /**
     * Lock shared by show, hide, moveTo and isShowing so adding, removing and moving the window
     * don't interleave across threads.
     */
    private Object mShowMutex;
    private int mColor;
    WindowManager mWinManager;
    private Size mSize;
    private Size mHoverSize;
    /**
     * Glow thickness in pixels, passed to GraphicsHelper.addGlow for both the background and the
     * icon.
     */
    private int mShadowSize;
    private int mHoverColor;

    static int NORMAL_TINT_COLOR = Color.WHITE;
    static int HOVER_TINT_COLOR = Color.parseColor("#E53C37");
    static int SHADOW_COLOR = Color.parseColor("#99000000");
    /**
     * Sizes are in dp; loadDefaults converts them to pixels for the current display.
     */
    static float WIDTH_DP = 50;
    static float HEIGHT_DP = 50;
    static float SHADOW_SIZE_DP = 1;
    static float EXPANDED_WIDTH_DP = 100;
    static float EXPANDED_HEIGHT_DP = 100;
    //position of the overlay center as a ratio of the screen size
    static float VERTICAL_POS_FACTOR = 0.9f;
    /**
     * With 0.5 the icon is centered horizontally; with 0.9 its center sits at 90% of the screen
     * height.
     */
    static float HORIZONTAL_POS_FACTOR = 0.5f;
    public CancelOverlay(Context context) {
        mContext = context;
        mShowMutex = new Object();
        loadDefaults();
        initWinManager();
    }

    void loadDefaults(){

        // The int cast truncates dpToPx's result; for example 50dp at density 2.75 gives 137.5,
        // stored as 137.
        int width = (int)DisplayHelper.dpToPx(mContext, WIDTH_DP);
        int height = (int)DisplayHelper.dpToPx(mContext, HEIGHT_DP);
        mSize = new Size(width, height);

        width = (int)DisplayHelper.dpToPx(mContext, EXPANDED_WIDTH_DP);
        height = (int)DisplayHelper.dpToPx(mContext, EXPANDED_HEIGHT_DP);
        mHoverSize = new Size(width, height);

        mShadowSize = (int)DisplayHelper.dpToPx(mContext, SHADOW_SIZE_DP);

        mColor =  NORMAL_TINT_COLOR;
        mHoverColor =  HOVER_TINT_COLOR;

        // The overlay starts in the normal, non-hover state.
        mEnableHoverState  = false;
    }

    public boolean isShowing(){
        synchronized (mShowMutex){
            return mIsShowing;
        }
    }

    /**
     * Returns early when the state is unchanged, so repeated calls don't resize and redraw;
     * otherwise applyState updates size, position and tint together.
     */
    public  void enbleHoverState(boolean isHovering){
        if(mEnableHoverState == isHovering)
            return;

        mEnableHoverState = isHovering;

        applyState();
    }

    public boolean isHoveringStateEnabled(){
        return mEnableHoverState;
    }


    /**
     * Returns the top-left corner that centers a box of the given size on the factor point,
     * because the window uses TOP|LEFT gravity. With a 1080x1920 screen and a 100px box: x = 540 -
     * 50 = 490, y = 1728 - 50 = 1678. width/2 is integer division, so an odd size loses half a
     * pixel.
     */
    public Point createPosition(int width, int height){

        Size screenSize = DisplayHelper.getScreenSize(mContext);

        int x = (int)(screenSize.width * HORIZONTAL_POS_FACTOR - width/2);
        int y = (int)(screenSize.height * VERTICAL_POS_FACTOR - height/2);

        return new Point(x, y);
    }



    /**
     * The setters only store values; they take effect at the next show, applyState or
     * updateGraphics.
     */
    public void setSize(Size size){
        mSize = size;
    }

    public void setHoverSize(Size size){
        mHoverSize = size;
    }

    public void setColor(int color){
        mColor = color;
    }

    public void setHoverColor(int color){
        mHoverColor = color;
    }

    /**
     * mIconView must be assigned before updateGraphics, which draws into it. The click listener is
     * attached here only if one was set before show; setOnClickListener covers listeners set
     * later.
     */
    private ViewGroup createView(){
        FrameLayout parentView = new FrameLayout(mContext);

        FrameLayout.LayoutParams paramsIcon = new FrameLayout.LayoutParams(mSize.width, mSize.height);

        mIconView = new ImageView(mContext);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        updateGraphics();

        parentView.addView(mIconView, paramsIcon);

        mIconView.setClickable(true);
        if(mOnClickListener != null)
            mIconView.setOnClickListener( mOnClickListener);

        return parentView;
    }

    /**
     * Order matters: the icon is resized first, the position is then computed from the new size so
     * it stays centered on the same point, the window is moved (a no-op when hidden), and finally
     * the graphics are redrawn with the state's tint.
     */
    public void applyState(){
        int width, height;
        // change the cancel overlay size
        if(!mEnableHoverState){
            width = mSize.width;
            height = mSize.height;
        }
        else {
            width = mHoverSize.width;
            height = mHoverSize.height;
        }

        ViewHelper.resizeView(mIconView, width, height);

        Point pos = createPosition(width, height);

        moveTo(pos.x, pos.y);

        updateGraphics();

    }

    public Rect getBounds(){
        return ViewHelper.getBoundsOnScreen(mIconView);
    }

    public void setOnClickListener(View.OnClickListener listener){
        mOnClickListener = listener;
        if(mIconView != null)
            mIconView.setOnClickListener(mOnClickListener);
    }

    public void show(){

        synchronized (mShowMutex){
            if(mIsShowing)
                return;

            // Hover is reset so a new window starts with normal size and color, whatever state the
            // previous one ended in.
            mEnableHoverState = false;

            mContentView = createView();
            // Positioned with mSize because the hover state was just reset.
            Point point = createPosition(mSize.width, mSize.height);

            mOverlayLayoutParams.x = point.x;
            mOverlayLayoutParams.y = point.y;

            mWinManager.addView(mContentView, mOverlayLayoutParams);

            mIsShowing = true;
        }
	}

    public void hide(){

        synchronized (mShowMutex){
            if(!mIsShowing)
                return;

            mWinManager.removeView(mContentView);
            mContentView = null;
            mIsShowing = false;
        }
	}

    public void moveTo(final int x, final int y){
        synchronized (mShowMutex){
            // Positions requested while hidden are discarded, not stored; show computes its own
            // position.
            if(!mIsShowing)
                return;

            mOverlayLayoutParams.x = x;
            mOverlayLayoutParams.y = y;
            mWinManager.updateViewLayout(mContentView, mOverlayLayoutParams);
        }
	}

    void initWinManager(){
		mOverlayLayoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on; older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;

        // The window takes no key focus, and touches outside its bounds go on to the windows
        // behind it.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // TOP|LEFT gravity makes x and y offsets of the window's top-left corner, which
        // createPosition relies on.
        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;
	}

    /**
     * Loads both drawables, tints them with the hover or normal color, and renders each with a
     * shadow glow into a bitmap. The background bitmap is sized to mSize in both states, while the
     * icon uses addGlow's overload without a size. Requires mIconView to exist.
     */
    public void updateGraphics(){
        Drawable bgDrawable = ContextCompat.getDrawable(mContext, R.drawable.overlayor_remove_bg);
        Drawable icDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_overlayor_remove);

        Drawable bgDrawableResult;
        Drawable icDrawableResult;

        if(mEnableHoverState){

            bgDrawableResult = GraphicsHelper.tintDrawable(bgDrawable, mHoverColor);
            icDrawableResult = GraphicsHelper.tintDrawable(icDrawable, mHoverColor);
        }
        else{
            bgDrawableResult = GraphicsHelper.tintDrawable(bgDrawable, mColor);
            icDrawableResult = GraphicsHelper.tintDrawable(icDrawable, mColor);
        }

        Bitmap bmBg = GraphicsHelper.addGlow(bgDrawableResult, SHADOW_COLOR,
                mShadowSize, mSize.width, mSize.height);

        BitmapDrawable bgDrawableShadowed = new BitmapDrawable(mContext.getResources(), bmBg);

        Bitmap bmIc = GraphicsHelper.addGlow(icDrawableResult, SHADOW_COLOR, mShadowSize);
        BitmapDrawable icDrawableShadowed = new BitmapDrawable(mContext.getResources(), bmIc);

        ViewHelper.setBackground(mIconView, bgDrawableShadowed);
        mIconView.setImageDrawable(icDrawableShadowed );

    }


}
