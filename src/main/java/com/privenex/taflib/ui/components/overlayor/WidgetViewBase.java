/*
 * Base for the view side of an overlay widget: it keeps the context, alpha, background color and
 * owning WidgetOverlayBase, and lets listeners learn when the view changes. Most methods are
 * placeholders that return 0 or null or do nothing, for subclasses to override. Subclasses call
 * notifyViewUpdatedListeners, which posts the callback to every registered listener through the
 * handler.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.taflib.types.WeakArrayList;

import java.util.List;

public class WidgetViewBase {
    private static String TAG = "WidgetViewBase";

    protected WeakArrayList<Listener> mListeners;
    protected Context mContext;
    protected float mAlpha;
    protected int mBackgroundColor;
    protected Handler mUiHandler;
    WidgetOverlayBase mWidgetOverlay;

    public WidgetViewBase(Context context, WidgetOverlayBase widgetOverlay){
        mContext = context;
        mWidgetOverlay = widgetOverlay;
        // new Handler() binds to the looper of the thread running this constructor, so that thread
        // needs a Looper, and listener callbacks run on it.
        mUiHandler = new Handler();
        mListeners = new WeakArrayList<Listener>();
        init();
    }
    private void init(){
        mAlpha = 1.0f;
        mBackgroundColor = Color.BLACK;
    }

    public int getHeight(){return 0;}

    public void setMenuColor(int color){};

    public ViewGroup getView(){
        return null;
    }

    public List<View> getDragHandles(){
        return  null;
    }

    public Context getContext(){
        return mContext;
    }

    public void setBackgroundColor(int color){
        mBackgroundColor = color;
    }

    public void setup(){};

    public void updateAlpha(float alpha){};

    public void release(){}

    public WidgetOverlayBase getWidgetOverlay(){
        return mWidgetOverlay;
    }


    public void addListener(Listener listener){
        mListeners.addUnique(listener);
    }

    public void removeListener(Listener listener){
        mListeners.remove(listener);
    }

    /**
     * The listener list is read when the posted task runs, not when this is called, so a listener
     * removed in between is not called.
     */
    protected void notifyViewUpdatedListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for(Listener listener: mListeners){
                    listener.onWidgetViewUpdated();
                }
            }
        });

    }

    interface Listener{
        void onWidgetViewUpdated();
    };
}
