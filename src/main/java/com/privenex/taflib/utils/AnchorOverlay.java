/*
 * Shows an empty, full-size RelativeLayout as a system overlay window that neither takes focus nor
 * receives touches, and changes that window's flags for fullscreen, orientation lock and waking
 * the screen. show() adds the view to the WindowManager and hide() removes it. mIsVisible tracks
 * whether the view is attached and guards the flag updates that check it. Each change rewrites the
 * shared mOverlayLayoutParams and pushes it with updateViewLayout. Methods ending in OnUI post the
 * same work to the main looper, where window calls must run.
 */
package com.privenex.taflib.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.WeakArrayList;

public class AnchorOverlay extends RelativeLayout {
    public static String TAG = "AnchorOverlay";

    public static int MODE_DISPLAY =  0;
    public static int MODE_EDIT =  1;

    protected Context mContext;
    private WindowManager mWinManager;
    private WindowManager.LayoutParams mOverlayLayoutParams;
    protected WeakArrayList<AnchorListener> mListeners;
    /**
     * Set only after addView returns and cleared only in hide, so it tells whether this view is
     * attached to the WindowManager right now.
     */
    private boolean mIsVisible =  false;
    /**
     * Set by show and cleared by hide together with mIsVisible, and read only through isStarted.
     */
    private boolean mIsStarted =  false;
    private Handler mUiHandler;

    public AnchorOverlay(Context context) {
        super(context);
        mContext = context;
        // Bound to the main looper, so the OnUI methods run there whichever thread calls them.
        mUiHandler = new Handler(Looper.getMainLooper());
        // Must run before show or any flag update, because it creates mOverlayLayoutParams and
        // fetches mWinManager.
        initWinManager();
        initView();
        mListeners = new WeakArrayList<>();

    }

    void initView(){

        // Once the view is added, WindowManager.addView replaces these layout params with
        // mOverlayLayoutParams, so the window size comes from the WRAP_CONTENT values there.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    /**
     * Builds a new LayoutParams on every call, so calling it from show drops any orientation,
     * fullscreen or screen-on flags set before.
     */
    void initWinManager(){
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // API 26 and later accept TYPE_APPLICATION_OVERLAY for app overlays, and older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE passes touches through to the windows below, and NOT_FOCUSABLE leaves key
        // input with them, so the overlay never takes user input even though the view is
        // clickable.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);


        // Anchors the window at the top-left corner, so x and y are offsets from that corner.
        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

    }

    private void onViewLoaded(){
        LogHelper.log(TAG, "onViewLoaded");
    }
    private void onViewUnloaded(){
        LogHelper.log(TAG, "onViewUnloaded");

    }

    public static class AnchorListener  {

    }
    protected void notifyHotspotTouchDownListeners(){
        for(AnchorListener listener:mListeners){

        }
    }
    protected void notifyHotspotClickedListeners(){
        for(AnchorListener listener:mListeners){

        }
    }
    public void addListener(AnchorListener listener){
         mListeners.addUnique(listener);

    }
    public void removeListener(AnchorListener listener){
        mListeners.remove(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Called when hide removes the window, because the removal detaches this view.
        onViewUnloaded();

    }

    /**
     * Returns at once if the view is already added. It must run on the UI thread; start reaches it
     * through showOnUI.
     */
    public  synchronized void show(){

        if(mIsVisible)
            return;

        mIsStarted = true;

        final View view = this;
        // The listener removes itself on the first layout pass, so onViewLoaded fires once per
        // show, and each show registers a new listener.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewHelper.removeOnGlobalLayoutListener(view, this);
                onViewLoaded();
            }
        });

        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

        // Recreates the params, which resets flags to not-focusable and not-touchable and clears
        // any orientation lock.
        initWinManager();
        mWinManager.addView(this, mOverlayLayoutParams);
        mIsVisible = true;
    }

    /**
     * Removes the view only while it is added, so repeated calls do nothing.
     */
    public synchronized void hide(){
        if(mIsVisible){
            mWinManager.removeView(this);
            mIsVisible = false;
            mIsStarted = false;
        }
    }

    public synchronized boolean isStarted(){
        return mIsStarted;
    }

    public synchronized void start(){
        // The check is repeated inside show because the posted runnable runs later and may find
        // the view already added.
        if(!mIsVisible){
            showOnUI();
        }
    }
    public synchronized void stop(){
        if(mIsVisible){
            hide();
        }
    }


    public void showOnUI(){
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    /**
     * Pins the window to the orientation the screen has now, as DisplayHelper reports it, and does
     * nothing while the overlay is hidden.
     */
    public void lockOrientation(){
        if(!mIsVisible)
            return;

        int orientation = DisplayHelper.getScreenOrientation(mContext);

        mOverlayLayoutParams.screenOrientation = orientation;
        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    public void lockOrientationOnUI(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                lockOrientation();
            }
        });
    }

    public synchronized void unlockOrientation(){

        if(!mIsVisible)
            return;

        // UNSPECIFIED lets the system choose the orientation again.
        mOverlayLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    public void unlockOrientationOnUI(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                unlockOrientation();
            }
        });
    }

    public void setFullscreen(boolean toFullscreen){
        if(toFullscreen)
            hideSystemUI();
        else
            showSystemUI();
    }
    /**
     * Reads FLAG_FULLSCREEN from the stored params. Only hideSystemUI sets that flag, while
     * showSystemUI, turnScreenOn and show all replace the flags without it.
     */
    public boolean isFullscreen(){
        int flags = mOverlayLayoutParams.flags;
        return  ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void toggleFullscreen(){
        // After hideSystemUI this calls showSystemUI. After turnScreenOn, FLAG_FULLSCREEN is
        // absent, so it calls hideSystemUI.
        setFullscreen( ! isFullscreen() );
    }

    public void toggleFullscreenOnUI(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                toggleFullscreen();
            }
        });
    }

    /**
     * Unlike turnScreenOn, this has no visibility check, so the overlay must already be shown when
     * it runs.
     */
    public void showSystemUI(){
        LogHelper.log( "showSystemUI");
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Assigns the flags instead of clearing one bit, so screen-on flags from turnScreenOn are
        // dropped as well.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    public void showSystemUIOnUI(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                showSystemUI();
            }
        });
    }

    public void hideSystemUI(){
        LogHelper.log( "hideSystemUI");
        int visibility = 0;
        // From API 16 the layout flags let content extend under the hidden bars. Before that, only
        // the navigation bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            visibility |=
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN;

        }
        else{
            visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ;
        }
        // On API 19 the result is all four flags plus IMMERSIVE_STICKY, so a swipe shows the bars
        // briefly and they hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        setSystemUiVisibility(visibility);
        // FLAG_FULLSCREEN is also set on the window so that isFullscreen reports true afterwards.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    public void hideSystemUIOnUI(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideSystemUI();
            }
        });
    }


    public void turnScreenOn(){
        if(!mIsVisible)
            return;

        // Replaces every flag: the window shows over the lock screen, asks to dismiss the
        // keyguard, turns the screen on and keeps it on while added. FLAG_FULLSCREEN is not kept.
        mOverlayLayoutParams.flags =  WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON|
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE  |
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }




}
