package com.privenex.uitasks;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.privenex.taflib.helpers.AppInfoHelper;
import state.StateHolder;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Objects;

public abstract class UiTaskOverlay {

    String mAppLockPackage;
    OverlayLayout mLayout;
    protected OverlayMode mMode;
    protected Context mContext;
    protected Handler mUiHandler;
    protected WindowManager mWinManager;
    protected CopyOnWriteArrayList<OverlayListener> mListeners;

    protected Context mWindowContext;
    protected WindowManager.LayoutParams mOverlayLayoutParams;

    public static  String TAG = "UiTaskOverlay";
    protected TaskMarker mCancelListener;
    protected boolean mIsVisible = false;
    protected boolean mRunning = false;

    protected View mView;
    protected boolean mDimScreen = false;

    protected int uiOptions;

    public UiTaskOverlay(Context appContext, Context windowContext) {

        mContext = appContext;
        mWindowContext = windowContext;
        mAppLockPackage = "";
        mListeners = new CopyOnWriteArrayList<>();
        mDimScreen = false;
        mMode = OverlayMode.PROGRESS;
        mLayout = OverlayLayout.DEFAULT;
        initWinManager();
    }

    public void addListener(OverlayListener listener) {
        mListeners.add(listener);
    }

    public void dim() {
        mDimScreen = true;
        updateFlags();
    }

    public synchronized void enableDefaultMode() {
        if (mLayout == OverlayLayout.DEFAULT) {
            return;
        }

        mLayout = OverlayLayout.DEFAULT;
    }

    public synchronized void enableDefaultModeOnUi() {
        postOnUi(new DefaultModeRunnable(this));
    }


    public synchronized void enableErrorMode(String appLockPackage) {
        if (mLayout == OverlayLayout.ERROR) {
            return;
        }

        mLayout = OverlayLayout.ERROR;
        mAppLockPackage =  appLockPackage;
    }

    public synchronized void enableErrorModeOnUi(String appLockPackage) {
        postOnUi(new ErrorModeRunnable(this, appLockPackage));
    }

    public String getAppLockPackage() {
        return mAppLockPackage;
    }

    public synchronized void hide() {
        StateHolder.isEnabled();
        try {
            mRunning = false;

            if (StateHolder.isEnabled()) {
            }

            if (mIsVisible) {
                notifyOnPreHideListeners();

                if(mView.getParent() != null)
                    mWinManager.removeView(mView);

                mIsVisible = false;
            }

        } catch (Exception e) {
        }

    }

    public void hideOnUI() {

        AppInfoHelper.runOnMainThread(new HideOverlayRunnable(this));
    }

    public void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;

        mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        updateFlags();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mWinManager = (WindowManager) mWindowContext.getSystemService(Context.WINDOW_SERVICE);
        }
        else {
            mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }


        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;


        uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // permit interactions, and the transient bars will hide after a
                        // short time.
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                ;

        onWinManagerInitialized();
    }

    public boolean isErrorLayout() {
        return mLayout == OverlayLayout.ERROR;
    }

    public boolean isProgressMode() {
        return mMode == OverlayMode.PROGRESS;
    }

    public synchronized boolean isShown() {
        return mIsVisible;
    }

    public boolean isSleepMode() {
        return mMode == OverlayMode.SLEEP;
    }

    public void notifyCancelledListeners() {
        postOnUi(new DebugCheckRunnable(this));
    }

    public void notifyOnCloseClickedListeners() {
        postOnUi(new NotifyCloseClickedRunnable(this));
    }

    public void notifyOnHiddenListeners() {
        postOnUi(new NotifyHiddenRunnable(this));
    }


    public void notifyOnPreHideListeners() {
        for(OverlayListener listener :mListeners) {
            listener.onPreHide();
        }
    }


    public void notifyOnPreShowListeners() {
        for(OverlayListener listener :mListeners) {
            listener.onPreShow();
        }
    }


    public void notifyOnShowFailedListeners() {
        postOnUi(new NotifyShowFailedRunnable(this));
    }

    public void notifyOnShownListeners() {
        postOnUi(new NotifyShownRunnable(this));
    }

    public void onProgressUpdated(float progress) {

    }

    public void onUpdateOverlay() {

    }

    public void onViewLoaded() {
        notifyOnShownListeners();
    }

    public void onViewUnloaded() {
        notifyOnHiddenListeners();
    }

    public void onWinManagerInitialized(){

    }

    public void postOnUi(Runnable runnable) {
        if (mUiHandler != null) {
            mUiHandler.post(runnable);
        }
    }

    public void removeAllListeners() {
        mListeners.clear();
    }

    public void removeListener(OverlayListener listener) {
        mListeners.remove(listener);
    }

    public void setMode(OverlayMode newMode) {
        mMode = newMode;
        updateFlags();
    }

    public void setOnCancelListener(TaskMarker cancelListener) {

        if (StateHolder.isEnabled()) {
            Objects.toString(cancelListener);
        }
    }

    public View setupView() {
        mUiHandler = new Handler();
        return null;
    }

    public synchronized void show() {

        if (StateHolder.isEnabled()) {
        }

        if (mIsVisible) {
            return;
        }

        try {
            mRunning = true;

            mView =  setupView();

            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.P) {
                mView.setSystemUiVisibility(uiOptions);
            }

            ViewTreeObserver vto = mView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewLoadedListener(this));

            mOverlayLayoutParams.x = 0;
            mOverlayLayoutParams.y = 0;

            initWinManager();
            notifyOnPreShowListeners();
            if(mView.getParent() ==null)
                mWinManager.addView(mView, mOverlayLayoutParams);

            mIsVisible = true;

        } catch (Exception e) {
            notifyOnShowFailedListeners();
        }
    }

    public void showOnUI() {
        AppInfoHelper.runOnMainThread(new ShowOverlayRunnable(this));
    }

    public void undim() {
        mDimScreen = false;
        updateFlags();
    }

    public void updateFlags() {
        mOverlayLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        ;

        if (mMode == OverlayMode.PROGRESS) {
            mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                            |   WindowManager.LayoutParams.FLAG_FULLSCREEN
                            |   WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            |   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            |   WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            |   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            ;

        }

        if (mDimScreen) {
            mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }

    }

    public synchronized void updateOverlay() {
        if (mIsVisible && mView.getParent() !=null) {
            mWinManager.updateViewLayout(mView,mOverlayLayoutParams);
            onUpdateOverlay();
        }
    }

    public synchronized void updateOverlayOnUi() {
       postOnUi(new UpdateOverlayRunnable(this));
    }

    public void updateProgress(float progress) {
        postOnUi(new ProgressRunnable(this, progress));
    }

}
