/*
 * Base for an overlay widget that owns an Overlayor and links to a WidgetViewBase as its listener.
 * After setupWidgetView, each view update hands the view's current drag handles to the Overlayor
 * and resets its touch drag. show and hide do nothing here; the OnUi variants post them, or the
 * Overlayor's pin, through a main-looper Handler, so they can be called from any thread.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WidgetOverlayBase implements WidgetViewBase.Listener {

    private static String TAG = "WidgetOverlayBase";
    protected Overlayor mOverlayor;

    private Context mContext;
    private WidgetViewBase mWidgetView;

    private Object mShowMutex;

    public WidgetOverlayBase(Context context) {
        mContext = context;
        init();
    }

    private Handler mUiHandler;

    private void init() {

        mOverlayor = new Overlayor(mContext);
        mUiHandler = new Handler(Looper.getMainLooper());
        mShowMutex = new Object();
    }

    protected Context getContext(){
        return mContext;
    }

    public Overlayor getOverlayor(){
        return mOverlayor;
    }

    public void show() {
    }

    public void hide() {
    }


    /**
     * The listener is removed before the view is released so no further update reaches this
     * overlay; nulling the field makes a second call do nothing.
     */
    protected void release(){
        if (mWidgetView != null) {
            mWidgetView.removeListener(this);
            mWidgetView.release();
            mWidgetView = null;
        }
    }
    protected void setupWidgetView(WidgetViewBase widgetView){
        mWidgetView = widgetView;
        mWidgetView.addListener(this);
    }

    /**
     * Drag handles are refreshed only while a view is attached, but the touch drag is reset on
     * every update.
     */
    @Override
    public void onWidgetViewUpdated() {
        if (mWidgetView != null) {
            mOverlayor.setDragHandles(mWidgetView.getDragHandles());
        }
        mOverlayor.resetTouchDrag();
    }

    public void showOnUi() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void hideOnUi() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }


    public void pinOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mOverlayor.pin();
            }
        });
    }

}
