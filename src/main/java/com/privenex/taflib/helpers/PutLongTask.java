/*
 * Holds a key and long, and when run writes them through PrefsEditor's put without a file name, on
 * the executing thread.
 */
package com.privenex.taflib.helpers;

public final class PutLongTask implements Runnable {
    public final String key;
    public final PrefsEditor mPrefEditor;
    public final long value;

    public PutLongTask( PrefsEditor prefs, String key, long value) {
        mPrefEditor = prefs;
        this.key = key;
        this.value = value;
    }

    public final void run() {

        this.mPrefEditor.put(key, value);
    }
}
