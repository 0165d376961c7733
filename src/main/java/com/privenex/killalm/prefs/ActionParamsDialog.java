/*
 * Keeps a list of dismiss listeners and forwards a dialog's dismissal to each of them in the order
 * they were added. Adding, removing, clearing and counting are synchronized on the instance.
 * Adding a listener that is already present (by equals) is ignored, so each listener is notified
 * at most once per dismissal.
 */
package com.privenex.killalm.prefs;

import android.content.DialogInterface;

import java.util.ArrayList;

public class ActionParamsDialog {
    /**
     * onDismiss does nothing by default, so a subclass overrides only what it needs.
     */
    public static class Listener{
        public void onDismiss(DialogInterface dialog) {}
    }

    private ArrayList<Listener> mListeners = new ArrayList<>();
    public synchronized void addListener(Listener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }
    public synchronized void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public synchronized void clearListeners()
    {
        mListeners.clear();
    }

    public synchronized int count()
    {
        return mListeners.size();
    }


    public void notifyOnDismissListenerListeners(DialogInterface dialog)
    {
        for ( Listener listener: mListeners)
        {
            listener.onDismiss(dialog);
        }
    }



}
