/*
 * Floating system-window overlay that shows either an invisible touch target at a stored position
 * (display mode) or a full-screen rectangle selector the user can place and size (edit mode).
 * start records position and size and posts show to the UI thread. show sizes and places the
 * window for the mode and adds it to the WindowManager; after the first layout, onViewLoaded sizes
 * the target or positions the selector. Taps on the target and a finished edit reach every
 * registered HotspotListener. end or hide removes the window, and mIsVisible keeps repeated show,
 * hide and end calls from acting twice.
 */
package com.privenex.taflib.ui.components.hotspot;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Dimension;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

public class HotspotOverlay extends RelativeLayout {
    public static String TAG = "HotspotOverlay";
    /**
     * Mode values passed to start; show and onViewLoaded handle only these two.
     */
    public static int MODE_DISPLAY = 0;
    public static int MODE_EDIT = 1;

    private int mMode;
    private Point mHotspotPosition;
    private Dimension mHotspotSize;
    private WindowManager.LayoutParams mOverlayLayoutParams;
    private WindowManager mWinManager;
    private Handler mUiHandler;
    private RectSelectorView mRectSelector;

    /**
     * True while the view is attached to the WindowManager; show, hide, end and the orientation
     * methods check it before touching the window.
     */
    private boolean mIsVisible = false;

    private boolean mIsAreaPointerMoving = false;

    // set from show() until hide()
    private boolean mIsStarted = false;

    protected Context mContext;

    /**
     * Set when a touch goes down outside the hotspot rectangle; onTouchUp acts only if it is set,
     * and it is cleared on every up.
     */
    private boolean mIsDownTouched = false;
    private View mHotspot;
    protected WeakArrayList<HotspotListener>  mListeners;


    public HotspotOverlay(Context context) {
        super(context);
        mContext = context;
        // Bound to the looper of the thread that builds the overlay; lockOrientationOnUi and
        // unlockOrientationOnUi post to it.
        mUiHandler = new Handler();
        initWinManager();
        initView();
        mListeners = new WeakArrayList<HotspotListener>();
    }

    public HotspotOverlay newInstance(Context context) {
        return new HotspotOverlay(context);
    }


    /**
     * Rebuilds the children from scratch; initView also replaces mHotspotPosition and mHotspotSize
     * with empty objects, so start must run again to restore position and size.
     */
    public void reload(){
        removeAllViews();
        initView();
    }


    public void addListener(HotspotListener listener) {
        mListeners.addUnique(listener);
    }

    public void removeListener(HotspotListener listener) {
        mListeners.remove(listener);
    }

    void initView() {
        setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        mHotspot = new View(mContext);
        // 100x100 is only a starting size; onViewLoaded resizes the target or selector to the
        // stored hotspot size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 100, 100);
        mHotspot.setBackgroundColor(Color.TRANSPARENT);
        mHotspot.setFocusable(true);
        mHotspot.setClickable(true);
        addView(mHotspot, params);

        mRectSelector = new RectSelectorView(mContext);
        RelativeLayout.LayoutParams selectorParams = new RelativeLayout.LayoutParams( 100, 100);
        addView(mRectSelector, selectorParams);

        mRectSelector.setBgColor(ResHelper.getResColor(mContext, R.color.hotspot_bc));
        mRectSelector.setSelectorColor(ResHelper.getResColor(mContext, R.color.hotspot_selector_normalColor));
        mRectSelector.setSelectorActiveColor(ResHelper.getResColor(mContext, R.color.hotspot_selector_ActiveColor));
        mRectSelector.setup();

        // The click still fires because the touch listener below returns false and leaves the
        // event to the view's own click handling.
        mHotspot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyHotspotClickedListeners();
            }
        });


        // isTouchDown pairs each up or cancel with an earlier down, so listeners get onTouchUp
        // only after a matching onTouchDown; the down also triggers a 20 ms vibration.
        mHotspot.setOnTouchListener(new View.OnTouchListener() {
            boolean isTouchDown = false;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN))
                {
                    isTouchDown = true;
                    Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(20);
                    notifyHotspotTouchDownListeners();
                }
                else if ((motionEvent.getAction() == MotionEvent.ACTION_UP) || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    if(isTouchDown)
                        notifyHotspotTouchUpListeners();
                    isTouchDown = false;
                }
                return false;
            }
        });

        mHotspotPosition = new Point();
        mHotspotSize = new Dimension();
    }


    void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 (O); earlier releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        // Top-left gravity makes the x and y set in show offsets from the screen's top-left
        // corner.
        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Stores position and size first. If hidden, the mode is set and show is posted. If visible in
     * another mode, the window is removed and shown again. If visible in the same mode, the new
     * values are stored but the window stays as it is until the next show.
     */
    public synchronized void start(int mode,int x, int y, int w, int h){
        mHotspotPosition.x = x;
        mHotspotPosition.y = y;
        mHotspotSize.width = w;
        mHotspotSize.height = h;

        if( !mIsVisible ){
            mMode = mode;
            showOnUi();
        }else{
            if( mode != mMode){
                mMode = mode;
                end();
                showOnUi();
            }
        }
    }

    public synchronized boolean isStarted(){
        return mIsStarted;
    }

    public synchronized void end(){

       if( mIsVisible)
           hide();
    }
    /**
     * Edit mode tests against the selector's augmented rectangle; display mode builds a rectangle
     * from the target's window location and its current width and height.
     */
    private Rect getHotspotRect(){
        Rect rect;
        if( mMode == MODE_EDIT){
            rect = mRectSelector.getAugmentedRect();
        }else{
            Point pos = ViewHelper.getLocationInWindow(mHotspot);
            rect = new Rect(pos.x, pos.y, pos.x + mHotspot.getWidth(), pos.y + mHotspot.getHeight());
        }

        return rect;
    }

    private Point getHotspotPosition(){
        return new Point(mRectSelector.getPosition());
    }

    /**
     * Size comes from the selector's layout parameters, which the cast expects to be
     * RelativeLayout ones as added in initView.
     */
    private Size getHotspotSize(){
        Size size = new Size();
        LayoutParams params = (LayoutParams)mRectSelector.getLayoutParams();
        size.width = params.width;
        size.height = params.height;

        return size;
    }


    /**
     * Pins the window to the current screen orientation; skipped when hidden because
     * updateViewLayout needs the view attached to the WindowManager.
     */
    public void lockOrientation(){
        if( !mIsVisible)
            return;

        int orientation = DisplayHelper.getScreenOrientation(mContext);

        mOverlayLayoutParams.screenOrientation = orientation;
        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    public synchronized void unlockOrientation(){
        if( !mIsVisible)
            return;

        // UNSPECIFIED hands orientation back to the system.
        mOverlayLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        mWinManager.updateViewLayout(this, mOverlayLayoutParams);

    }


    protected void notifyHotspotClickedListeners(){
        for(HotspotListener listener: mListeners){
            listener.onClick();
        }
    }
    protected void notifyHotspotTouchDownListeners(){
        for(HotspotListener listener: mListeners){
            listener.onTouchDown();
        }
    }
    protected void notifyHotspotTouchUpListeners(){
        for(HotspotListener listener: mListeners){
            listener.onTouchUp();
        }
    }
    protected void notifyHotspotChangedListeners(Point position, Size size){
        for(HotspotListener listener: mListeners){
            listener.onHotspotChanged(position, size);
        }
    }

    public synchronized void show(){
        if( mIsVisible)
           return;

        // Raised before the window is added, so isStarted already reports true while the first
        // layout is still pending.
        mIsStarted  = true;

        final HotspotOverlay overlay = this;
        // Registered before addView so the first layout after attaching calls onViewLoaded; the
        // listener removes itself, so it runs once per show.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewHelper.removeOnGlobalLayoutListener(overlay, this);
                onViewLoaded();
            }
        });

        if(mMode == MODE_DISPLAY){
            Size displayMetrics = DisplayHelper.getScreenSize(mContext);
            LogHelper.log("MODE_DISPLAY mHotspotPosition x:"+mHotspotPosition.x+" , y:"+mHotspotPosition.y);
            mOverlayLayoutParams.width  = mHotspotSize.width;
            mOverlayLayoutParams.height = mHotspotSize.height;

            mOverlayLayoutParams.x = mHotspotPosition.x;
            mOverlayLayoutParams.y = mHotspotPosition.y;
            // Clamping keeps the window on screen: on a 1080x1920 display a 100x100 hotspot at
            // x=1050, y=-20 is moved to x=980, y=0.
            if( mOverlayLayoutParams.y < 0){
                mOverlayLayoutParams.y  = 0;
            }else if( mOverlayLayoutParams.y + mHotspotSize.height >= displayMetrics.height){
                mOverlayLayoutParams.y  = displayMetrics.height - mHotspotSize.height;
            }
            if( mOverlayLayoutParams.x < 0){
                mOverlayLayoutParams.x  = 0;
            }else if( mOverlayLayoutParams.x + mHotspotSize.width >= displayMetrics.width){
                mOverlayLayoutParams.x  = displayMetrics.width - mHotspotSize.width;
            }
            LogHelper.log("MODE_DISPLAY x:"+mOverlayLayoutParams.x+" , y:"+mOverlayLayoutParams.y);
            LogHelper.log("MODE_DISPLAY w:"+mHotspotSize.width+" , w:"+mHotspotSize.height);

            // Touches outside this small window go to the windows behind it, and
            // FLAG_NOT_FOCUSABLE keeps the window from taking key input, so onKeyDown gets no back
            // key in this mode.
            mOverlayLayoutParams.flags  = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


        }else if(mMode == MODE_EDIT){
            // Edit mode covers the whole screen from 0,0 and stays focusable, so the back key can
            // close it.
            mOverlayLayoutParams.width  = WindowManager.LayoutParams.MATCH_PARENT;
            mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            mOverlayLayoutParams.x = 0;
            mOverlayLayoutParams.y = 0;

            mOverlayLayoutParams.flags  = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        mWinManager.addView(this, mOverlayLayoutParams);
        mIsVisible = true;
    }

    public synchronized void hide() {
        if( mIsVisible){
            mWinManager.removeView(this);
            mIsVisible = false;
            mIsStarted  = false;
        }
    }

    /**
     * Runs lockOrientation on mUiHandler's looper instead of the caller's thread.
     */
    public void lockOrientationOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                lockOrientation();
            }
        });
    }

    public void unlockOrientationOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                unlockOrientation();
            }
        });
    }

    /**
     * Defers show to the UI thread through AppHelper.postOnUi; mIsVisible stays false until it
     * runs, but show checks it again, so a second post in that gap returns early.
     */
    public void showOnUi(){
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs when hide removes the view from the WindowManager.
        onViewUnloaded();
    }

    private void onViewLoaded(){
        LogHelper.log(TAG, "onViewLoaded");

        if(mMode == MODE_DISPLAY){
            LogHelper.log("Hotspot visible");

            mHotspot.setVisibility(View.VISIBLE);
            mRectSelector.setVisibility(View.GONE);
            ViewHelper.resizeView(mHotspot, mHotspotSize.width, mHotspotSize.height);
        }else if(mMode == MODE_EDIT){


            mRectSelector.setVisibility(View.VISIBLE);
            mHotspot.setVisibility(View.GONE);
            // The selector is placed at the stored coordinates inside the full-screen window,
            // whereas display mode places the whole window and leaves the target at its origin.
            mRectSelector.setPosition(mHotspotPosition.x, mHotspotPosition.y);

            ViewHelper.resizeView(mRectSelector, mHotspotSize.width, mHotspotSize.height);
        }
    }

    private void onViewUnloaded(){
        LogHelper.log(TAG, "onViewUnloaded");
    }

    /**
     * Coordinates are relative to this view. A down inside the hotspot rectangle is ignored, and
     * one outside it sets mIsDownTouched.
     */
    void onTouchDown(int x, int y){

        Rect rect = getHotspotRect();
        if( rect.contains(x,y) ){
        }else{
            mIsDownTouched = true;
        }

    }

    /**
     * A tap that both starts and ends outside the rectangle commits the edit: listeners get the
     * selector's position and size, then the overlay ends. An up inside it only clears the flag.
     */
    void onTouchUp(int x, int y){
        if(mIsDownTouched){
            Rect rect = getHotspotRect();
            if( rect.contains(x,y)){
            }else{
                notifyHotspotChangedListeners(getHotspotPosition(), getHotspotSize());
                end();
            }
        }
        mIsDownTouched = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN and UP are forwarded, moves are left unhandled here, and returning false
        // leaves the event unconsumed.
        final int action = event.getAction();

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            {
                onTouchDown(touchX, touchY);
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                onTouchUp(touchX, touchY);
                break;
            }
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends a visible overlay and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK  ) {
            if( mIsVisible)
                end();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Plain class with empty methods, so listeners override only the events they need.
     */
    public static class HotspotListener{
        public void onHotspotChanged(Point position, Size size){}
        public void onClick(){}
        public void onTouchDown(){}
        public void onTouchUp(){}
    }
}
