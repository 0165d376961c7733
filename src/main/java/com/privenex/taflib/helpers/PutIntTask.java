/*
 * Holds a key and int, and when run writes them through PrefsEditor's put without a file name, on
 * the executing thread.
 */
package com.privenex.taflib.helpers;

public final class PutIntTask implements Runnable {
    public final String key;
    public final PrefsEditor mPrefEditor;
    public final int value;

    public PutIntTask( PrefsEditor prefs, String key, int value) {
        mPrefEditor = prefs;
        this.key = key;
        this.value = value;
    }

    public final void run() {

        this.mPrefEditor.put(key, value);
    }
}
